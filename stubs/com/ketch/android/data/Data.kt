// Stand-in for the consent vendor's SDK data types (com.ketch.android.data, not served).
package com.ketch.android.data

/** Purpose codes to "granted"/"denied", and the vendors consented to. */
data class Consent(val purposes: Map<String, String>?, val vendors: List<String>?)

/** The property's configuration as the vendor serves it (the stand-in has none to report). */
class KetchConfig

enum class HideExperienceStatus { SetConsent, InvokeRight, Close, WillNotShow, None }

enum class WillShowExperienceType { ConsentExperience, PreferenceExperience }
