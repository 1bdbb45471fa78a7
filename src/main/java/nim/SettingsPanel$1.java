package nim;

class SettingsPanel$1 {
}
