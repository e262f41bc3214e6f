/*
 * One shared instance, made at class load, whose email check simply returns StringUtil.isEmail's
 * answer.
 */
package co.bririnix.utils.text;

/**
 * Input checks.
 */
public class ValidateUtil {

    private static final ValidateUtil INSTANCE = new ValidateUtil();

    public static ValidateUtil getInstance() {
        return INSTANCE;
    }

    public boolean validateEmail(String email) {
        return StringUtil.isEmail(email);
    }
}
