package stubs;

/**
 * Stand-in for the push service's client: it holds the tag and alias that the app gives it.
 */
public class PushService {
	public static volatile String tag, alias;

	public static void setTag(String tag) {
		PushService.tag = tag;
	}

	public static void setAlias(String alias) {
		PushService.alias = alias;
	}
}
