/*
 * Turns an editable text field into a recipient picker: chosen recipients live in an ordered
 * email-to-model map and are drawn as rounded chips (EmailSpan), rejected input is drawn as an
 * error chip (ErrorSpan), and any text after the last chip is the live search query. The text
 * watcher notes chip and error boundaries before each edit. After the edit it repairs spacing,
 * drops backspaced chips from the map, rebuilds the text from the map and runs contact lookups on
 * background threads. Suggestions and completion go to a ViewListener, and every programmatic
 * rewrite goes through the posted setText helper, which detaches the watcher while it runs.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.GroupRow;
import com.symezo.android.db.rows.ParticipantRow;
import com.symezo.android.db.rows.RecentCollaborationRow;
import com.symezo.android.db.utils.CursorReaderFactory;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.models.AvatarViewModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.utils.ContentResolverUtils;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecipientsView extends AppCompatEditText {
    private float mLineSpacingExtra;
    /**
     * Selected recipients keyed by email; insertion order is the chip order that buildText
     * renders, and each email has at most one chip.
     */
    private Map<String, InviteModel> mModels = new LinkedHashMap<>();
    private boolean mIsCompanyEnabled = true;
    @Nullable
    private ViewListener mListener;
    /**
     * True once the contacts permission has been requested, or when contacts were already readable
     * at init, so searchContact asks at most once per view.
     */
    private boolean mPermissionRequested;
    /**
     * Holds a single external focus listener; the view's own focus listener forwards to it, so a
     * second addOnFocusChangeListener call replaces the first.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private TextWatcher mWatcher = new TextWatcher() {
        // Offset just past a chip that the user typed directly after, or -1; afterTextChanged
        // inserts a space there so the new text stays outside the chip.
        private int appendSpaceAt = -1;
        // Offset where a backspace reached the end of an error chip, or -1; afterTextChanged then
        // deletes what is left of that error text.
        private int removeErrorAt = -1;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only the text up to the end of the replaced range is needed, because it shows
            // whether the edit sits right at the end of a chip or error span.
            SpannableString spannable = new SpannableString(s.subSequence(0, start + count));
            // after < count means characters are being removed; backspacing into a chip drops its
            // model here, and the rebuild in afterTextChanged then removes the whole chip from the
            // text.
            appendSpaceAt = getNeedAppendSpacePositionAndRemoveModel(spannable, after < count, mModels);
            if (after < count) {
                removeErrorAt = getNeedRemoveErrorPosition(spannable);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (mListener != null) {
                mListener.onTextChanged(isEmpty(editable));
            }

            // Works on a copy, so spacing fixes and the search string are computed without
            // touching the live text, which is replaced only through setText.
            SpannableStringBuilder s = new SpannableStringBuilder(editable);
            // Example for one backspace: with an error chip on 4..9 and the caret at 9,
            // removeErrorAt is 9; after the edit the chip text ends at 8, so deleting 4..8 removes
            // the rest of it.
            removeErrorIfNeeded(s, removeErrorAt);
            appendSpaceIfNeeded(s, appendSpaceAt);
            CharSequence incomplete = getSearchString(s);
            // Enter ends input: the newline is stripped and any pending query is looked up as a
            // finished entry; the appended space makes hasLastSpaceOrComma true, so searchContact
            // takes the exact-match path.
            if (isClearNewLine(editable)) {
                if (mListener != null) {
                    mListener.onInputComplete();
                }
                // A blank query adds nothing; otherwise the exact lookup may turn it into a chip
                // or an error chip.
                if (!TextUtils.isEmpty(Strings.trim(incomplete))) {
                    s.append(" ");
                    searchContact(s, incomplete);
                }
            } else {
                // Rebuilds when a space must be added, when an error was cut, or when the text
                // still shows more chips than the map holds because a backspace removed a model;
                // buildText then redraws the chips from the map with the query after them.
                if (appendSpaceAt > 0 || removeErrorAt >= 0 || mModels.size() < s.getSpans(0, s.length(), EmailSpan.class).length) {
                    appendSpaceAt = -1;
                    removeErrorAt = -1;
                    Spannable spannable = buildText(incomplete);
                    setText(spannable, spannable.length());
                    searchRecentRecipients(mIsCompanyEnabled);
                }
                searchContact(s, incomplete);
            }
        }
    };

    public RecipientsView(Context context) {
        super(context);
        init();
    }

    public RecipientsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecipientsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Treats the field as empty when it is blank or holds nothing but chip names, e.g. "Ann Bob "
     * gives true and "Ann Bob c" gives false.
     */
    private boolean isEmpty(Editable editable) {
        if (TextUtils.isEmpty(Strings.trim(editable))) {
            return true;
        }
        String modified = editable.toString();
        for (InviteModel model : mModels.values()) {
            modified = modified.replace(model.getDisplayName(), "");
        }
        return TextUtils.isEmpty(Strings.trim(modified));
    }

    public void addOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
    }

    void init() {
        mLineSpacingExtra = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Line spacing is widened by three 2dp units, leaving vertical room between lines for the
        // chip backgrounds drawn by BackgroundSpan.
        setLineSpacing(mLineSpacingExtra * 3, 1);
        addTextChangedListener(mWatcher);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(v, hasFocus);
                }
                // Gaining focus with no typed query shows the recent groups, company and
                // collaborators as suggestions.
                if (hasFocus) {
                    if (isEmpty(getText())) {
                        searchRecentRecipients(mIsCompanyEnabled);
                    }
                }
            }
        });
        float paddings = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(0, 0, 0, (int) paddings);
        // If contacts are already readable, the flag starts true and no permission request is ever
        // sent.
        mPermissionRequested = PermissionsManager.canReadContacts();
    }

    public void setListener(@Nullable final ViewListener listener) {
        mListener = listener;
    }

    public void setCompanyEnabled(boolean companyEnabled) {
        mIsCompanyEnabled = companyEnabled;
    }

    /**
     * Merges picked models into the map and redraws the chips with no query text, which discards
     * what was typed. A model whose email is already present is skipped when it has no name, so a
     * named chip is not overwritten by a bare email; otherwise put replaces the old model in its
     * original position.
     */
    public void onSelectModel(List<InviteModel> models) {
        KeyboardUtil.hide(RecipientsView.this);
        for (InviteModel inviteModel : models) {
            if (mModels.containsKey(inviteModel.email) && TextUtils.isEmpty(inviteModel.name)) {
                continue;
            }
            mModels.put(inviteModel.email, inviteModel);
        }
        SpannableStringBuilder buffer = buildText("");
        setText(buffer, buffer.length());
        if (mListener != null) {
            mListener.onInputComplete();
        }
    }

    /**
     * Redraws the chips followed by the rejected query as an error chip and a trailing space, so
     * further typing starts a fresh query after it.
     */
    private void onInvalidInput(CharSequence incomplete) {
        SpannableStringBuilder buffer = buildText("");
        if (buffer.length() > 0) {
            buffer.append(" ");
        }
        buildError(buffer, incomplete).append(" ");
        setText(buffer, buffer.length());
    }

    // Replaces the text on the next frame without triggering the watcher.
    private void setText(final CharSequence text, final int location) {
        post(new Runnable() {
            @Override
            public void run() {
                removeTextChangedListener(mWatcher);
                // Any exception from setText is swallowed, so the caret move and the reattaching
                // of the watcher below still run.
                try {
                    setText(text);
                } catch (Exception e) {
                    // do nothing.
                }
                // Every caller in this class passes the end of the new text, except
                // onClearContacts, which passes 0 for empty text.
                setSelection(location);
                addTextChangedListener(mWatcher);
            }
        });
    }

    /**
     * A query needs at least two characters after trimming and dropping one trailing comma;
     * shorter queries send an empty suggestion list.
     */
    private void searchContact(final SpannableStringBuilder s, CharSequence incomplete) {
        final String trimmedQuery = removeSpaceAndLastComma(incomplete);
        if (trimmedQuery.length() > 1) {
            // The contacts permission is requested at most once, and the keystroke that triggers
            // the request runs no search.
            if (!mPermissionRequested && !PermissionsManager.canReadContacts()) {
                mPermissionRequested = true;
                PermissionsManager.sendRequestContactsRecipientsPermission();
            } else {
                // A trailing space or comma marks the entry as finished, so an exact lookup runs
                // and makeContactObserver decides whether it becomes a chip; otherwise the broader
                // observableContacts lookup feeds the suggestion list.
                if (hasLastSpaceOrComma(s)) {
                    ContentResolverUtils.observableContact(trimmedQuery, mModels.keySet())
                            .flatMap(new Func1<Cursor, Observable<Cursor>>() {
                                @Override
                                public Observable<Cursor> call(Cursor cursor) {
                                    // A null cursor is passed on as null, which swapCursor turns
                                    // into an empty list and so into the email-or-error path.
                                    Observable<Cursor> observable = Observable.just(null);
                                    if (cursor != null) {
                                        if (cursor.moveToFirst()) {
                                            observable = Observable.just(cursor);
                                        } else {
                                            // With no exact hit, the empty cursor is closed and
                                            // the broader contacts query is used instead.
                                            observable = ContentResolverUtils.observableContacts(trimmedQuery, mModels.keySet());
                                            cursor.close();
                                        }
                                    }
                                    return observable;
                                }
                            }).subscribe(makeContactObserver(trimmedQuery));
                } else {
                    ContentResolverUtils.observableContacts(trimmedQuery, mModels.keySet()).subscribe(makeContactsObserver());
                }
            }
        } else {
            if (mListener != null) {
                mListener.onSearchContacts(Collections.<InviteModel>emptyList());
            }
        }
    }

    /**
     * Builds the suggestions for an empty field on an io thread: one model per group carrying its
     * participants' avatars, then the company when enabled and present, then each recent
     * collaborator with a name. The list is delivered on the main thread, and errors are dropped.
     */
    private void searchRecentRecipients(final boolean isCompanyEnabled) {
        Observable.create(new Observable.OnSubscribe<Collection<InviteModel>>() {
            @Override
            public void call(Subscriber<? super Collection<InviteModel>> subscriber) {
                List<InviteModel> results = new ArrayList<InviteModel>();
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                CursorReaderFactory factory = AppManager.getInstance().getReaderFactory();
                List<GroupRow> groups = factory.reader(GroupRow.class).toList(dataProvider.getGroups());
                List<ParticipantRow> participants = dataProvider.getParticipantsList();
                for (GroupRow row : groups) {
                    Collection<AvatarViewModel> avatars = new ArrayList<>();
                    for (ParticipantRow participant : participants) {
                        // Matches participants to groups by id, scanning the whole participant
                        // list for each group.
                        if (participant.getGroupId() == row.getId()) {
                            AvatarViewModel avatarViewModel = new AvatarViewModel(participant.getAvatar());
                            avatars.add(avatarViewModel);
                        }
                    }
                    InviteModel model = InviteModel.newGroupModel(row.getId(), row.getName(), avatars);
                    results.add(model);
                }
                if (isCompanyEnabled && ProfileListsModel.getInstance().hasCompany()) {
                    InviteModel model = InviteModel.newCompanyModel(ProfileListsModel.getInstance().getCompanyId(), ProfileListsModel.getInstance().getCompanyName());
                    results.add(model);
                }
                List<RecentCollaborationRow> recentCollaborations = dataProvider.getRecentCollaborations();
                for (RecentCollaborationRow collaborationRow : recentCollaborations) {
                    InviteModel model = new InviteModel(collaborationRow.getEmail());
                    model.name = collaborationRow.getName();
                    results.add(model);
                }

                subscriber.onNext(results);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Collection<InviteModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Collection<InviteModel> inviteModels) {
                if (mListener != null) {
                    mListener.onSearchContacts(inviteModels);
                }
            }
        });
    }


    /**
     * Example: models for Ann and Bob with the query "ca" give "Ann Bob ca" with chips on 0..3 and
     * 4..7; with no models the result is just the query.
     */
    private SpannableStringBuilder buildText(CharSequence incomplete) {
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        Iterator<Map.Entry<String, InviteModel>> emailsIterator = mModels.entrySet().iterator();
        if (emailsIterator.hasNext()) {
            Map.Entry<String, InviteModel> entry = emailsIterator.next();
            buildEmail(buffer, entry.getKey(), entry.getValue());
            while (emailsIterator.hasNext()) {
                entry = emailsIterator.next();
                buffer.append(" ");
                buildEmail(buffer, entry.getKey(), entry.getValue());
            }
        }
        if (buffer.length() > 0) {
            buffer.append(" ");
        }
        buffer.append(buildNormal(incomplete));
        return buffer;
    }

    /**
     * Strips every span from the query so leftover chip or error styling is not carried after the
     * rebuilt chips.
     */
    private static CharSequence buildNormal(CharSequence incomplete) {
        SpannableString spannable = new SpannableString(incomplete);
        Object[] spans = spannable.getSpans(0, incomplete.length(), Object.class);
        for (Object span : spans) {
            spannable.removeSpan(span);
        }
        return spannable;
    }

    private SpannableStringBuilder buildEmail(SpannableStringBuilder buffer, CharSequence email, InviteModel model) {
        String display = model.getDisplayName();
        buffer.append(display);
        // The name was just appended, so its last occurrence is the appended copy even when an
        // earlier chip shows the same name.
        int before = buffer.toString().lastIndexOf(display);
        int end = before + display.length();
        buffer.setSpan(
                new EmailSpan(email.toString(), mLineSpacingExtra),
                before, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return buffer;
    }

    private SpannableStringBuilder buildError(SpannableStringBuilder buffer, CharSequence incomplete) {
        // Trimming keeps the surrounding spaces outside the error chip.
        String incompleteText = incomplete.toString().trim();
        buffer.append(incompleteText);
        int before = buffer.toString().lastIndexOf(incompleteText);
        int end = before + incompleteText.length();
        buffer.setSpan(
                new ErrorSpan(mLineSpacingExtra),
                before, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return buffer;
    }

    /**
     * Example: " bob, " becomes "bob"; only one trailing comma is dropped, so "a,," becomes "a,".
     */
    private static String removeSpaceAndLastComma(CharSequence s) {
        String trim = s.toString().trim();
        int index = trim.lastIndexOf(',');
        if (index > -1 && index == (trim.length() - 1)) {
            trim = trim.substring(0, index);
        }
        return trim;
    }

    /**
     * True when the text ends in a space, or ends in a comma once trailing whitespace is trimmed;
     * the argument must not be empty.
     */
    private static boolean hasLastSpaceOrComma(CharSequence s) {
        if (s.charAt(s.length() - 1) != ' ') {
            String trim = s.toString().trim();
            return trim.charAt(trim.length() - 1) == ',';
        }
        return true;
    }

    /**
     * Deletes the trailing newline from the live editable itself, so an Enter never stays in the
     * text.
     */
    private static boolean isClearNewLine(Editable input) {
        if (input.length() > 0 && '\n' == input.charAt(input.length() - 1)) {
            input.delete(input.length() - 1, input.length());
            return true;
        }
        return false;
    }

    /**
     * Only the last error span is checked, and only when it ends exactly at the prefix end, which
     * is where a backspace lands.
     */
    private static int getNeedRemoveErrorPosition(Spannable s) {
        ErrorSpan[] spans = s.getSpans(0, s.length(), ErrorSpan.class);
        if (spans.length > 0) {
            ErrorSpan last = spans[spans.length - 1];
            if (s.length() == s.getSpanEnd(last)) {
                return s.length();
            }
        }
        return -1;
    }

    private static boolean removeErrorIfNeeded(SpannableStringBuilder s, int removeErrorAt) {
        boolean removed = false;
        if (removeErrorAt >= 0) {
            ErrorSpan[] errorSpans = s.getSpans(0, removeErrorAt, ErrorSpan.class);
            if (errorSpans.length > 0) {
                ErrorSpan last = errorSpans[errorSpans.length - 1];
                int spanStart = s.getSpanStart(last);
                // Ends at removeErrorAt - 1 because the backspace has already removed one
                // character of the error text.
                s.delete(spanStart, removeErrorAt - 1);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Looks at the last chip in the prefix: if it ends right where the edit starts, an insertion
     * returns that offset for a space, while a deletion removes its email from models and returns
     * -1.
     */
    private static int getNeedAppendSpacePositionAndRemoveModel(Spannable s, boolean deletion, Map<String, InviteModel> models) {
        EmailSpan[] spans = s.getSpans(0, s.length(), EmailSpan.class);
        if (spans.length > 0) {
            EmailSpan last = spans[spans.length - 1];
            int spanEnd = s.getSpanEnd(last);
            if (s.length() == spanEnd) {
                if (!deletion) {
                    return s.length();
                } else {
                    EmailSpan removed = last;
                    models.remove(removed.getEmail());
                }
            }
        }
        return -1;
    }

    private static boolean appendSpaceIfNeeded(SpannableStringBuilder s, int appendSpaceAt) {
        boolean inserted = false;
        if (appendSpaceAt >= 0) {
            // The space is inserted only if a chip still lies before that offset in the edited
            // text.
            EmailSpan[] emailSpans = s.getSpans(0, appendSpaceAt, EmailSpan.class);
            if (emailSpans.length > 0) {
                s.insert(appendSpaceAt, " ");
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Example: "Ann Bob, ca" with chips on Ann and Bob gives "ca" once commas become spaces and
     * the rest is trimmed; with no chip or error span the whole text is returned untrimmed.
     */
    private CharSequence getSearchString(CharSequence s) {
        SpannableString spannable = new SpannableString(s);
        BackgroundSpan[] spans = spannable.getSpans(0, spannable.length(), BackgroundSpan.class);
        if (spans.length > 0) {
            BackgroundSpan last = spans[spans.length - 1];
            int spanEnd = spannable.getSpanEnd(last);
            CharSequence remain = s.subSequence(spanEnd, s.length());
            s = remain.toString().replaceAll(",", " ").trim();
        }
        return s;
    }

    /**
     * Delivers only the list built from the last cursor emitted, once the stream completes; errors
     * are ignored.
     */
    private Observer<Cursor> makeContactsObserver() {
        return new Observer<Cursor>() {

            List<InviteModel> results;

            @Override
            public void onCompleted() {
                if (mListener != null) {
                    mListener.onSearchContacts(results);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Cursor cursor) {
                results = swapCursor(cursor);
            }
        };
    }

    /**
     * Decides what a finished entry becomes. With no contact match it becomes the company chip
     * when it equals the company name, an email chip when it is a valid address, and an error chip
     * otherwise. With matches, it picks a single match whose email or name equals the text
     * exactly, else the company on a name match, and otherwise leaves the text unchanged.
     */
    private Observer<Cursor> makeContactObserver(final String incomplete) {
        return new Observer<Cursor>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Cursor cursor) {
                List<InviteModel> results = swapCursor(cursor);
                if (results.isEmpty()) {
                    if (mIsCompanyEnabled && incomplete.trim().equals(ProfileListsModel.getInstance().getCompanyName())) {
                        onSelectModel(Collections.singletonList(InviteModel.newCompanyModel(ProfileListsModel.getInstance().getCompanyId(), incomplete.trim())));
                    } else {
                        if (ValidationUtils.isValidEmail(incomplete.trim())) {
                            onSelectModel(Collections.singletonList(new InviteModel(incomplete.trim())));
                        } else if (results.isEmpty()) {
                            onInvalidInput(incomplete);
                        }
                    }
                } else {
                    InviteModel data = results.get(0);
                    if (results.size() == 1 && (TextUtils.equals(data.email, incomplete) || TextUtils.equals(data.name, incomplete))) {
                        onSelectModel(Collections.singletonList(data));
                    } else {
                        if (mIsCompanyEnabled && incomplete.trim().equals(ProfileListsModel.getInstance().getCompanyName())) {
                            onSelectModel(Collections.singletonList(InviteModel.newCompanyModel(ProfileListsModel.getInstance().getCompanyId(), incomplete.trim())));
                        }
                    }
                }
            }
        };
    }

    /**
     * Reads each row into a model with its cursor position. Rows are keyed by email, so duplicates
     * keep the first row's order but the last row's data. The cursor is closed whenever it was
     * open, and a null or closed cursor yields an empty list.
     */
    public static List<InviteModel> swapCursor(Cursor cursor) {
        Map<String, InviteModel> map = new LinkedHashMap<>();
        List<InviteModel> results = new ArrayList<>();
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (cursor.moveToFirst()) {
                    do {
                        InviteModel model = new InviteModel();
                        model.read(cursor);
                        model.position = cursor.getPosition();
                        map.put(model.email, model);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                results.addAll(map.values());
            }
        }
        return results;
    }

    /**
     * Returns a copy in chip order, so callers cannot change the view's map through it.
     */
    public List<InviteModel> getModels() {
        return new ArrayList<>(mModels.values());
    }

    public void onClearContacts() {
        mModels.clear();
        setText(null, 0);
        if (mListener != null) {
            mListener.onInputComplete();
        }
    }

    /**
     * Adds only emails not already present and never replaces existing models; it redraws only if
     * something was added, and that redraw drops any typed query.
     */
    public void setInitialRecipients(List<InviteModel> models) {
        boolean changed = false;
        for (InviteModel model : models) {
            if (!mModels.containsKey(model.email)) {
                mModels.put(model.email, model);
                changed = true;
            }
        }
        if (changed) {
            SpannableStringBuilder buffer = buildText("");
            setText(buffer, buffer.length());
        }
    }

    /**
     * onTextChanged reports after every edit whether only chips remain, onSearchContacts receives
     * suggestion lists (empty for short queries), and onInputComplete fires on Enter, on selection
     * and on clearing.
     */
    public interface ViewListener {
        void onTextChanged(boolean isEmpty);

        void onSearchContacts(Collection<InviteModel> models);

        void onInputComplete();
    }

    /**
     * Chip for a selected recipient; it keeps the email key so a backspace into the chip can
     * remove the matching model.
     */
    private static class EmailSpan extends BackgroundSpan {

        private final String mEmail;

        EmailSpan(String email, float paddingVertical) {
            super(paddingVertical);
            mEmail = email;
        }

        public String getEmail() {
            return mEmail;
        }

        @Override
        int getBackgroundColor() {
            return AppManager.getColor(2131689481);
        }

        @Override
        int getTextColor() {
            return AppManager.getColor(2131689596);
        }
    }

    /**
     * Marks rejected query text; it differs from a chip only in its colours.
     */
    private static class ErrorSpan extends BackgroundSpan {

        ErrorSpan(float paddingVertical) {
            super(paddingVertical);
        }

        @Override
        int getBackgroundColor() {
            return AppManager.getColor(2131689480);
        }

        @Override
        int getTextColor() {
            return AppManager.getColor(2131689596);
        }
    }

    /**
     * Replaces the spanned text with the same text drawn over a rounded rectangle of radius 4,
     * with 4px of horizontal padding on each side.
     */
    private static abstract class BackgroundSpan extends ReplacementSpan {

        final float mPaddingVertical;

        BackgroundSpan(float paddingVertical) {
            mPaddingVertical = paddingVertical;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width reported to layout is the text width plus 8, matching the rectangle drawn
            // in draw.
            return Math.round(measureText(paint, text, start, end)) + 8;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Rect p = new Rect();
            paint.getTextBounds(text.toString(), 0, text.length(), p);
            // A third of the space below the baseline: for bottom - y = 12 the offset is 4, the
            // rectangle starts 4 below top, and the text baseline moves down by the same 4, so
            // text and background shift together.
            float height = (bottom - y) / 3f;
            RectF r = new RectF(x,
                    top + height,
                    x + measureText(paint, text, start, end) + 8,
                    bottom
            );
            paint.setColor(getBackgroundColor());
            canvas.drawRoundRect(r, 4, 4, paint);
            paint.setColor(getTextColor());
            canvas.drawText(text, start, end, x + 4, y + height, paint);
        }

        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        abstract int getBackgroundColor();

        abstract int getTextColor();
    }
}
