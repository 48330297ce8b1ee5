package cn.uc.gamesdk.even;

/** Stand-in for the UC game SDK's event receiver, with {@link Subscribe} methods. */
public abstract class SDKEventReceiver {
}
