package billing;

/**
 * Carries the purchase dialog to a step posted for it.
 */
public final class DialogHolder {
    /**
     * Kept as Object; nothing here checks its type.
     */
    public final Object dialog;

    public DialogHolder(Object dialog) {
        this.dialog = dialog;
    }
}
