/*
 * Stand-in for the device's OpenGL ES 1.0 driver (GL10). Under Robolectric there is no GPU:
 * every call returns its type's default, except glGenTextures, which hands out fresh texture ids.
 */
package host;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GL10Stub {
	private static int _lastId = 0;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = ++_lastId;
					}
					Class<?> r = method.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					return null;
				});
	}
}
