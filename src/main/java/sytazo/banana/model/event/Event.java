package sytazo.banana.model.event;

/**
 * A bus event: a string code and an optional value.
 */
public class Event {
    private String code;
    private Object value;

    public Event(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * A null code matches nothing, not even a null argument.
     */
    public boolean isEventCode(String code) {
        return this.code != null && this.code.equals(code);
    }
}
