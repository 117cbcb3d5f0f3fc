package tv.vhx.di

import tv.vhx.util.Device

/** The kind of device the app runs on, as the API names it ("tv" or "mobile"). */
class DeviceTypeProvider {
    val deviceType: String get() = if (Device.isTv()) "tv" else "mobile"
}
