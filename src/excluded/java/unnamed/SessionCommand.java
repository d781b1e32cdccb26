/*
 * A session command is either predefined, identified by a non-zero code, or custom, identified by
 * an action string plus extras, with code 0 marking the custom form. Commands round-trip through a
 * Bundle keyed by base-36 field names. Equality and hashing use only the code and the action,
 * never the extras.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Objects;

public final class SessionCommand {
    public static final ErrorCode BASE_COMMAND_SET = Preconditions.of(40010);
    public static final ErrorCode EXTENDED_COMMAND_SET;
    public static final String FIELD_COMMAND_CODE;
    public static final String FIELD_CUSTOM_ACTION;
    public static final String FIELD_EXTRAS;
    public final int commandCode;
    public final String customAction;
    public final Bundle extras;

    static {
        Object[] codes = {50000, 50001, 50002, 50003, 50004, 50005, 50006};
        // All seven codes are checked for null elements before they are wrapped as the extended
        // set.
        ArrayChecks.checkElementsNotNull(7, codes);
        EXTENDED_COMMAND_SET = Preconditions.fromArray(7, codes);
        String constant = StringConstants.DEFAULT;
        // The keys are "0", "1" and "2" in base 36.
        FIELD_COMMAND_CODE = Integer.toString(0, 36);
        FIELD_CUSTOM_ACTION = Integer.toString(1, 36);
        FIELD_EXTRAS = Integer.toString(2, 36);
    }

    public SessionCommand(int commandCode) {
        // Code 0 is reserved for custom commands, so it is rejected here.
        Assertions.checkArgument("commandCode shouldn't be COMMAND_CODE_CUSTOM", commandCode != 0);
        this.commandCode = commandCode;
        this.customAction = "";
        this.extras = Bundle.EMPTY;
    }

    public static SessionCommand fromBundle(Bundle bundle) {
        // A missing or zero code selects the custom form. The action string is then required, and
        // a null one fails at getClass(); absent extras become Bundle.EMPTY.
        int i = bundle.getInt(FIELD_COMMAND_CODE, 0);
        if (i != 0) {
            return new SessionCommand(i);
        }
        String string = bundle.getString(FIELD_CUSTOM_ACTION);
        string.getClass();
        Bundle extras = StringConstants.readBundle(bundle.getBundle(FIELD_EXTRAS));
        return new SessionCommand(string, extras == null ? Bundle.EMPTY : extras);
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // All three fields are always written, so a predefined command's Bundle also carries an
        // empty action and empty extras.
        bundle.putInt(FIELD_COMMAND_CODE, this.commandCode);
        bundle.putString(FIELD_CUSTOM_ACTION, this.customAction);
        bundle.putBundle(FIELD_EXTRAS, this.extras);
        return bundle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SessionCommand)) {
            return false;
        }
        SessionCommand sessionCommand = (SessionCommand) obj;
        return this.commandCode == sessionCommand.commandCode && TextUtils.equals(this.customAction, sessionCommand.customAction);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.customAction, Integer.valueOf(this.commandCode));
    }

    public SessionCommand(String customAction, Bundle bundle) {
        this.commandCode = 0;
        customAction.getClass();
        this.customAction = customAction;
        bundle.getClass();
        // The extras are copied into a new Bundle, so later puts or removals on the caller's
        // Bundle are not seen here.
        this.extras = new Bundle(bundle);
    }
}
