// Stand-in for the UC game SDK's event receiver: the SDK calls its methods marked with @Subscribe.
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver {
}
