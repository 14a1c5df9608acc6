/*
 * Holds an error report as plain public fields: a code, a message, a value, and a type that is
 * TYPE_EMAIL or TYPE_TOKEN.
 */
package re.touchwa.king.common.events;

public class MessageEvent {

    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_TOKEN = 1;
    /**
     * -1 is kept only until a constructor runs, and every constructor sets it.
     */
    public int errorCode = -1;
    public int errorType = TYPE_EMAIL;
    public String errorString = "";
    public String errorValue = "";


    public MessageEvent(int codeError, int errorType, String messageError, String emailObject) {

        errorCode = codeError;
        this.errorType = errorType;
        errorString = messageError;
        errorValue = emailObject;
    }


    /**
     * errorType is not set here, so it stays TYPE_EMAIL.
     */
    public MessageEvent(int codeError, String messageError, String emailObject) {

        this.errorCode = codeError;
        this.errorString = messageError;
        this.errorValue = emailObject;
    }

    /**
     * errorValue becomes empty and errorType stays TYPE_EMAIL.
     */
    public MessageEvent(int codeError, String messageError) {

        this.errorCode = codeError;
        this.errorString = messageError;
        this.errorValue = "";
    }
}
