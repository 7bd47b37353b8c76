/*
 * Turns selection events into screen navigation. When an event with code 2 carries one of six
 * listed key values, it navigates to the command code given at construction, and it ignores every
 * other event.
 */
package unnamed;

class NavigateListener implements GameEventListener {

    private final int commandCode;
    private final MessagePanel host;

    NavigateListener(MessagePanel host, int commandCode) {
        this.host = host;
        this.commandCode = commandCode;
    }

    public final void onSelect(GameEvent e) {
        switch (e.code) {
            case 2:
                // The cast assumes code-2 events carry an Integer in data; any other type would
                // throw ClassCastException here.
                switch ((Integer) e.data) {
                    case 8:
                    case 53:
                    case 16711681:
                    case 16711682:
                    case 16711683:
                    case 16711685:
                        ScreenManager.navigateTo(commandCode);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
