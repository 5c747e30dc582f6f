import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/** A text field which only accepts a given set of characters,
 *  optionally converting typed characters to upper or lower case.
 */
public class RestrictedTextField extends TextField {

  /** Typed characters are left unchanged. */
  public static final int NO_CONVERSION = 0;

  /** Typed characters are converted to upper case. */
  public static final int TO_UPPERCASE = 1;

  /** Typed characters are converted to lower case. */
  public static final int TO_LOWERCASE = 2;

  /** The characters which may be typed into this field. */
  private String allowed;

  /** The case conversion applied to typed characters. */
  private int convert = NO_CONVERSION;

  /** Creates a field with initial text, allowed characters and width.
   *  @param text The initial text
   *  @param allowed The characters which may be typed
   *  @param columns The width in columns
   */
  public RestrictedTextField(String text,String allowed,int columns) {
    super(text,columns);
    // Enabling key events makes processKeyEvent run even when no key listener is registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK);
    this.allowed = allowed;
  }

  /** Creates a field as wide as its initial text.
   *  @param text The initial text
   *  @param allowed The characters which may be typed
   */
  public RestrictedTextField(String text,String allowed) {
    // The width equals the initial text length, so empty text gives 0 columns.
    this(text,allowed,text.length());
  }

  /** Creates an empty field.
   *  @param allowed The characters which may be typed
   *  @param columns The width in columns
   */
  public RestrictedTextField(String allowed,int columns) {
    this("",allowed,columns);
  }

  /** Sets the case conversion for typed characters.
   *  @param convert One of NO_CONVERSION, TO_UPPERCASE or TO_LOWERCASE
   */
  public void setConversion(int convert) {
    // Any value other than TO_UPPERCASE or TO_LOWERCASE behaves like NO_CONVERSION.
    this.convert = convert;
  }

  /** Converts the typed character as required and passes on
   *  allowed characters and editing keys; other keys are consumed.
   */
  protected void processKeyEvent(KeyEvent e) {
    char keyChar = e.getKeyChar();
    switch (convert) {
      case TO_UPPERCASE:
        keyChar = Character.toUpperCase(keyChar);
        // The Shift modifier is kept in step with the converted case.
        e.setModifiers(e.getModifiers() | InputEvent.SHIFT_MASK);
        break;
      case TO_LOWERCASE:
        keyChar = Character.toLowerCase(keyChar);
        e.setModifiers(e.getModifiers() & ~InputEvent.SHIFT_MASK);
        break;
      default:
        break;
    }
    // The character is converted before the allowed check, so allowed must hold the converted
    // form. With TO_UPPERCASE, allowed "ABC" accepts a typed 'a' as 'A'.
    e.setKeyChar(keyChar);
    if (allowed.indexOf(keyChar) >= 0 || keyChar == '\b' || keyChar == '\u007f') {
      super.processKeyEvent(e);
    }
    else {
      // Editing and navigation keys pass through even though their characters are not in allowed
      // (a typed Backspace or Delete passes above, as its key code is undefined).
      // Every other key is consumed.
      switch (e.getKeyCode()) {
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_SHIFT:
        case KeyEvent.VK_END:
        case KeyEvent.VK_HOME:
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_DELETE:
          super.processKeyEvent(e);
          break;
        default:
          e.consume();
          break;
      }
    }
  }

}
