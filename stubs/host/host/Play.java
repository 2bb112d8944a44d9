/*
 * The start command's runner: starts the game on the Robolectric host, waits for the game scene,
 * then taps each point of -Dtaps ("x,y x,y ..." in 640x960 game units) and prints the game's state.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import jp.brironor.savedata.SAVEDATA;
import jp.brironor.savedata.UnagiCountManager;
import jp.brironor.scene.Scene01Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() {
		GameHost host = new GameHost();
		host.waitFor(() -> host.scene() instanceof Scene01Game && ((Scene01Game) host.scene()).scroll() != null
				&& ((Scene01Game) host.scene()).scroll().val() == 0, 30000);
		print(host, "start");
		for (String t : System.getProperty("taps", "").trim().split("\\s+")) {
			if (t.isEmpty()) continue;
			String[] xy = t.split(",");
			host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			host.frames(10);
			host.waitFor(host::sceneIdle, 10000);
			print(host, "tap " + t);
		}
		host.close();
	}

	private static void print(GameHost host, String what) {
		SAVEDATA save = SAVEDATA.instance();
		UnagiCountManager u = save._unagi;
		StringBuilder rooms = new StringBuilder();
		for (int i = 1; i <= 10; i++) rooms.append(i == 1 ? "" : " ").append(u.getRoomMachineCnt(i));
		StringBuilder items = new StringBuilder();
		String[] kinds = { "spear", "hole", "stage" };
		for (int j = 0; j < 3; j++)
			for (int i = 0; i < 99; i++)
				if (save._itemHaveFlg[j][i]) items.append(' ').append(kinds[j]).append(i);
		System.out.println("== " + what + ": scene " + host.scene().getClass().getSimpleName()
				+ " | chicks " + u.now() + " / total " + u.total() + " / " + u.add() + " per sec"
				+ " | taps " + save._tapcnt + " | machines " + rooms + " | items" + items
				+ " | spears " + u.gekitaiHave() + " | enemy " + u.enemyType() + " | boost " + u.boostFlg());
		for (Intent i; (i = shadowOf(host.activity).getNextStartedActivity()) != null;)
			System.out.println("   intent " + i.getAction() + " " + i.getType() + " " + i.getData() + " " + i.getStringExtra(Intent.EXTRA_TEXT));
		NotificationManager nm = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : nm.getActiveNotifications())
			System.out.println("   notification " + n.getNotification().extras.getCharSequence("android.text"));
	}
}
