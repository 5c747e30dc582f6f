/**
 * One output of a map step: its type letter ('D' or 'V') and whether the
 * step's output is used.
 * @see MapElement
 * @see ToolOutputBox
 */
public class ToolOutput {

    private char type;
    private boolean used;

    public ToolOutput(char type, boolean used) {
        this.type = type;
        this.used = used;
    }

    public char getType() {
        return type;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
