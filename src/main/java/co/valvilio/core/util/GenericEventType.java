package co.valvilio.core.util;

public enum GenericEventType {
	ConnectedByWiFi, ConnectedByMobile, NotConnected, AllNetworkEvents,
	PackageInstalled, PackageUpdated, PackageRemoved, AllPackageEvents,
	ScreenOn, ScreenOff, ScreenOnUser, AllScreenEvents
}
