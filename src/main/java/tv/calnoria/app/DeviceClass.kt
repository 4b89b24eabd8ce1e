package tv.calnoria.app

// Classe d'appareil : téléphone, tablette ou TV.
enum class DeviceClass { PHONE, TABLET, TV }
