/*
 * Single-method callback for the end of a fade, so a lambda can implement it.
 */
package lib.system.core;

/**
 * フェード終了の通知先
 */
public interface FunctionalViewListenar {
	void onFadeEnd();
}
