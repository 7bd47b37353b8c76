package unnamed;

/**
 * Source, code and data are fixed at construction; only the consumed flag ever changes.
 */
public class GameEvent {

    /**
     * The source of the event.
     */
    public final FormWidget source;

    /**
     * The type code of the event.
     */
    public final int code;

    /**
     * Contains additional data.
     */
    public final Object data;

    /**
     * Never cleared once set, so an event consumed by one listener stays consumed for every later
     * one.
     */
    private boolean consumed;

    /**
     * Instantiates an new event.
     *
     * @param source the source
     * @param code the code
     */
    public GameEvent(final FormWidget source, final int code) {
        this(source, code, null);
    }

    /**
     * Instantiates a new event.
     *
     * @param source the source
     * @param code the code
     * @param data the data
     */
    public GameEvent(final FormWidget source, final int code, final Object data) {
        this.source = source;
        this.code = code;
        this.data = data;
    }

    /**
     * Consumes the event.
     */
    public void consume() {
        consumed = true;
    }

    /**
     * Checks if the event is consumed.
     *
     * @return true, if the 'consume'method was called.
     */
    public boolean isConsumed() {
        return consumed;
    }
}
