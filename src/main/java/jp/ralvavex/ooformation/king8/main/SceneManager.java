/*
 * Backs the menu with server requests, local save values and text forms drawn over the screen.
 * Each request method is also its own poll: a call made while no request is active starts
 * ServerRequestTask through start. Later calls go through poll, which returns 0 until the task is
 * done, then clears request, splits the UTF-8 body into lines and leaves them to the caller to
 * parse into the public fields. The local values are loaded in the constructor, compared each
 * update with their last stored copy and rewritten when they differ. Forms are built, read and
 * removed by tasks posted to the UI thread.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;

/**
 * The menu's data, network and form helper. One server request runs at a time (ServerRequestTask);
 * each request method starts it on its first call and is then polled by calling it again:
 * 0 pending, 1 done (the data below is filled), -1 network error, -2 empty or refused.
 */
public final class SceneManager {
    // request kinds
    private static final int CARDS = 1, ENTRY = 2, UPLOAD = 3, POINT = 4, SAVES = 5, RANKING = 6,
            MATCHES = 7, GROUPS = 8, TEXT = 9, REGISTER = 10;
    // saveValues[POINTS] is the player's point total, sent as the record's level
    private static final int POINTS = 0;
    /**
     * The file is rewritten whole on every save, never appended to.
     */
    private static final String LOCAL_FILE = "local.txt";

    /** The engine. */
    public GameCanvas game;
    /** The scene owner that made this helper. */
    public GameState parentScreen;
    /**
     * Loaded once from the string array; form hints, reward labels and the transfer dialog texts
     * are picked from it by fixed index.
     */
    public String[] messages;

    public SaveEntry[] saveEntries;
    public int entryCount;
    /**
     * Indexed by slot 0 to 2; fetchSaveData replaces one slot's array and count and leaves the
     * other slots as they were.
     */
    public SaveRecord[][] saves = new SaveRecord[3][];
    public int[] saveCounts = new int[3];
    public RankRecord[] ranks;
    public int rankCount;
    /**
     * A successful fetchMatches with matchCount 0 means the slot has no matches.
     */
    public DataRecord[] matches;
    public int matchCount;
    public String[] firstGroupData, secondGroupData, thirdGroupData;
    public int firstGroupSize, secondGroupSize, thirdGroupSize;
    public String responseText;
    /** The server's date, "Y-M-D", sent with the save data. */
    public String dateText;

    /** Local save values, kept in the files dir: [0] points, [650..689] reward stamps. */
    public int[] saveValues = new int[690];
    /**
     * Comes from the local file, or is generated as a ten-digit number on the first run; every
     * request sends it as player.
     */
    public String userId;

    // forms: views, the read handshake (flags[2]) and the texts read
    public EditText firstView, secondView, thirdView;
    public int[] flags = new int[3];
    public String name, date, nameB, levelB, title, subtitle, stamp;

    private Context context;
    /**
     * Snapshot of saveValues as last read or written; update saves whenever the two differ.
     */
    private int[] storedValues;
    /**
     * Kind of the request in flight, or 0 when there is none. Only one kind can be active, because
     * ServerRequestTask is used through its static members.
     */
    private int request;
    /**
     * The slot asked for is remembered, so the answer lands in that slot even if later polls pass
     * a different slot.
     */
    private int requestSlot;
    private String[] lines;
    /**
     * 0 idle, 1 point request sent, 2 gain dialog shown.
     */
    private int transferState;
    private int transferAmount;
    /**
     * Kind of the form on screen, -1 when none; it chooses the read and remove tasks that match
     * the views that were added.
     */
    private int formKind = -1;

    public SceneManager(GameCanvas game, GameState parent) {
        this.game = game;
        parentScreen = parent;
        context = game.view.context;
        messages = context.getResources().getStringArray(R.array.messages);
        loadLocal();
    }

    // ---- requests

    /** Card search; query is "&type=1", "&type=0" (own matches), "&user_id=", "&name=" or "&lvl=" plus text. */
    public int requestCardList(String query, int flag) {
        if (idle(CARDS)) {
            // Splitting at the first '=' URL-encodes only the value: "&name=a b" is sent as
            // "&name=a+b". With no '=', eq is -1 and the whole query is encoded.
            int eq = query.indexOf('=');
            start(CARDS, "cards?player=" + userId + query.substring(0, eq + 1) + encode(query.substring(eq + 1)), null);
        }
        int result = poll(CARDS);
        if (result == 1) {
            entryCount = lines.length;
            saveEntries = new SaveEntry[entryCount];
            for (int i = 0; i != entryCount; i++) {
                // Limit 3 splits off only the id and the name, so commas inside the record stay in
                // data.
                String[] parts = lines[i].split(",", 3);
                SaveEntry entry = new SaveEntry();
                entry.fileId = parts[0];
                entry.name = parts[1];
                entry.data = parts[2];
                saveEntries[i] = entry;
            }
            // An empty answer is still a success for poll; turning it into -2 lets callers handle
            // "no entries" like a refusal.
            if (entryCount == 0) {
                result = -2;
            }
        }
        return result;
    }

    /** Asks whether the entry fileId can still be played against. */
    public int requestSaveData(String fileId, int flag) {
        if (idle(ENTRY)) {
            start(ENTRY, "entry?player=" + userId + "&file_id=" + encode(fileId), null);
        }
        return poll(ENTRY);
    }

    /** Uploads a played match; polled with any arguments. */
    public int uploadCard(int cardId, int year, int month, int day, int hour, int minute, String title,
                          String fileId, int result, String payload, int flag) {
        if (idle(UPLOAD)) {
            // The fields go in the body argument of start rather than in the path; the free-text
            // fields are encoded because they may hold '&' or '='.
            start(UPLOAD, "upload", "player=" + userId + "&card_id=" + cardId + "&year=" + year + "&month=" + month
                    + "&day=" + day + "&hour=" + hour + "&minute=" + minute + "&title=" + encode(title)
                    + "&file_id=" + encode(fileId) + "&result=" + result + "&payload=" + encode(payload));
        }
        return poll(UPLOAD);
    }

    /** Sends amount points to the player's account; pollTransfer follows. */
    public void beginTransfer(int kind, int amount, int a, int b, int c) {
        // While another request still blocks, nothing is sent and transferState stays as it was.
        if (idle(POINT)) {
            start(POINT, "point", "player=" + userId + "&amount=" + amount);
            transferAmount = amount;
            transferState = 1;
        }
    }

    /** 0 while sending, 61 once the gain dialog is shown (pollTransferFollowUp), -1 when over. */
    public int pollTransfer(int result) {
        // With no transfer started by beginTransfer there is nothing to poll.
        if (transferState != 1) {
            return -1;
        }
        int status = poll(POINT);
        if (status == 0) {
            return 0;
        }
        if (status != 1) {
            transferState = 0;
            return -1;
        }
        // The first line of the answer is the new point total, which replaces the local value; the
        // next update saves it to the local file.
        saveValues[POINTS] = Integer.parseInt(lines[0]);
        game.showMessage(messages[56], String.format("%s %d\n%s %d", messages[57], transferAmount, messages[58], saveValues[POINTS]));
        transferState = 2;
        return 61;
    }

    /** 0 while the gain dialog is open, -1 once it is closed. */
    public int pollTransferFollowUp() {
        // dialogResult stays 0 while the dialog is open; any other value, or a state other than 2,
        // ends the transfer.
        if (transferState == 2 && game.dialogResult == 0) {
            return 0;
        }
        transferState = 0;
        return -1;
    }

    /** The event of slot and the player's entry in it: saveCounts[slot], saves[slot]. */
    public int fetchSaveData(int slot, int flag) {
        if (idle(SAVES)) {
            start(SAVES, "saves?player=" + userId + "&slot=" + slot, null);
            requestSlot = slot;
        }
        int result = poll(SAVES);
        if (result == 1) {
            // the first line is the date, one event per further line
            dateText = lines[0];
            // An answer holding only the date line gives count 0 and an empty array for the slot.
            int count = lines.length - 1;
            SaveRecord[] records = new SaveRecord[count];
            for (int i = 0; i != count; i++) {
                // Limit 10 keeps any commas inside the registered record in the last field.
                String[] parts = lines[i + 1].split(",", 10);
                SaveRecord record = new SaveRecord();
                record.name = parts[0];
                record.caption = parts[1];
                record.cardId = Integer.parseInt(parts[2]);
                record.month = Integer.parseInt(parts[3]);
                record.day = Integer.parseInt(parts[4]);
                record.hour = Integer.parseInt(parts[5]);
                record.minute = Integer.parseInt(parts[6]);
                record.levelRule = Integer.parseInt(parts[7]);
                record.limitRule = Integer.parseInt(parts[8]);
                record.saveText = parts.length > 9 ? parts[9] : "";
                records[i] = record;
            }
            saves[requestSlot] = records;
            saveCounts[requestSlot] = count;
        }
        return result;
    }

    /** Ranking rows of every slot; -2 when there are none. */
    public int fetchRanking(int flag) {
        if (idle(RANKING)) {
            start(RANKING, "ranking?player=" + userId, null);
        }
        int result = poll(RANKING);
        if (result == 1) {
            rankCount = lines.length;
            ranks = new RankRecord[rankCount];
            for (int i = 0; i != rankCount; i++) {
                // For example, the line "0,name,10,6,1,3,19" gives slot 0 with 10 games, 6 wins, 1
                // draw, 3 losses and score 19.
                String[] parts = lines[i].split(",");
                RankRecord rank = new RankRecord();
                rank.slot = Integer.parseInt(parts[0]);
                rank.name = parts[1];
                rank.games = Integer.parseInt(parts[2]);
                rank.wins = Integer.parseInt(parts[3]);
                rank.draws = Integer.parseInt(parts[4]);
                rank.losses = Integer.parseInt(parts[5]);
                rank.score = Integer.parseInt(parts[6]);
                ranks[i] = rank;
            }
            if (rankCount == 0) {
                result = -2;
            }
        }
        return result;
    }

    /** Matches of slot with their rewards and games; none is 1 with matchCount 0. */
    public int fetchMatches(int slot, int a, int b) {
        if (idle(MATCHES)) {
            start(MATCHES, "matches?player=" + userId + "&slot=" + slot, null);
        }
        int result = poll(MATCHES);
        if (result == 1) {
            matchCount = lines.length;
            matches = new DataRecord[matchCount];
            for (int i = 0; i != matchCount; i++) {
                // name,year,month,day,hour,minute,cost,level,{type,grade,mult,amount}*level,index,{label,tag,key}*index
                String[] fields = lines[i].split(",");
                DataRecord match = new DataRecord(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2]),
                        Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), Integer.parseInt(fields[6]));
                // Trace with level 2: the parts use fields 8 to 15, so k ends at 16. Field 16
                // holds the index count, and with a count of 1 the label, tag and key are fields
                // 17, 18 and 19.
                int n = Integer.parseInt(fields[7]);
                int k = 8;
                match.setLevel(n);
                match.parts = new ItemRecord[n];
                for (int j = 0; j != n; j++, k += 4) {
                    match.parts[j] = new ItemRecord(Integer.parseInt(fields[k]), Integer.parseInt(fields[k + 1]),
                            Integer.parseInt(fields[k + 2]), Integer.parseInt(fields[k + 3]), "");
                }
                // k++ reads the count and steps past it, so the labels start on the next field.
                n = Integer.parseInt(fields[k++]);
                match.setIndex(n);
                match.labels = new String[n];
                match.tags = new String[n];
                match.keys = new int[n];
                for (int j = 0; j != n; j++, k += 3) {
                    match.labels[j] = fields[k];
                    match.tags[j] = fields[k + 1];
                    match.keys[j] = Integer.parseInt(fields[k + 2]);
                }
                matches[i] = match;
            }
        }
        return result;
    }

    /** The three group tables of slot, as fields, four per team. */
    public int fetchGroups(int slot, int flag) {
        if (idle(GROUPS)) {
            // Unlike the other reads, this request does not send the player id.
            start(GROUPS, "groups?slot=" + slot, null);
        }
        int result = poll(GROUPS);
        if (result == 1) {
            // Line i holds group table i; a missing or empty line gives an empty table rather than
            // a failure.
            firstGroupData = groupFields(0);
            secondGroupData = groupFields(1);
            thirdGroupData = groupFields(2);
            firstGroupSize = firstGroupData.length;
            secondGroupSize = secondGroupData.length;
            thirdGroupSize = thirdGroupData.length;
        }
        return result;
    }

    /** The stored match text id into responseText. */
    public int fetchText(int id, int flag) {
        if (idle(TEXT)) {
            start(TEXT, "text?id=" + id, null);
        }
        int result = poll(TEXT);
        if (result == 1) {
            // join puts a '\n' after every line, so responseText always ends with one, and an
            // answer with no lines gives an empty text.
            responseText = join(lines);
        }
        return result;
    }

    /** Registers record for the event cardId of slot; polled with any arguments. */
    public int requestSave(int slot, int cardId, int value, int stamp, String record, int flag) {
        if (idle(REGISTER)) {
            start(REGISTER, "register", "player=" + userId + "&slot=" + slot + "&card_id=" + cardId + "&value=" + value
                    + "&stamp=" + stamp + "&record=" + encode(record));
        }
        return poll(REGISTER);
    }

    // A finished request of another kind that nobody polls any more is dropped.
    private boolean idle(int kind) {
        // A finished result of another kind is dropped so a new request can start. One still
        // running blocks, idle returns false, and the caller's poll then returns 0 because the
        // kinds differ.
        if (request != 0 && request != kind && ServerRequestTask.isDone()) {
            request = 0;
        }
        return request == 0;
    }

    private void start(int kind, String path, String body) {
        request = kind;
        // The full URL is the server_url resource followed by path; reads pass a null body.
        ServerRequestTask.startRequest(context.getString(R.string.server_url) + path, body);
    }

    // The answer is text lines; a result code other than 0 is a refusal.
    private int poll(int kind) {
        // This also returns 0 when polled for a kind that was never started or that idle dropped.
        if (request != kind || !ServerRequestTask.isDone()) {
            return 0;
        }
        // Clearing request here means an answer is taken exactly once. Calling the same request
        // method again after a non-zero result finds it idle and starts a new request, so callers
        // stop polling once they get a result.
        request = 0;
        if (!ServerRequestTask.isSuccess()) {
            return -1;
        }
        if (ServerRequestTask.resultCode != 0) {
            return -2;
        }
        // If decoding fails, the text stays empty and counts as an answer with no lines.
        String text = "";
        try {
            text = new String(ServerRequestTask.takeResponseBody(), "UTF-8").replace("\r", "");
        } catch (UnsupportedEncodingException e) {
        }
        // An empty body gives zero lines, not one empty line. Because "\r" was removed first,
        // "a\r\nb" splits into "a" and "b", and split drops trailing empty strings, so a final
        // newline adds no line.
        lines = text.length() == 0 ? new String[0] : text.split("\n");
        return 1;
    }

    private String[] groupFields(int i) {
        if (i >= lines.length || lines[i].length() == 0) {
            return new String[0];
        }
        return lines[i].split(",");
    }

    private static String join(String[] parts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i != parts.length; i++) {
            text.append(parts[i]).append('\n');
        }
        return text.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // ---- dialogs

    /** Shows a long text (the match log) in the scrolling dialog. */
    public void showTextDialog(String title, String text) {
        // Reset before posting, so the caller's later check of dialogResult can't see the result
        // of an earlier dialog.
        game.dialogResult = 0;
        post(new ShowPopupRunnable(game, game, title, text, 0, 2));
    }

    /** One reward as a line: its kind and amount. */
    public String describeReward(int grade, int mult, int amount) {
        // The label is messages[40 + grade], so grade 2 with amount 5 gives messages[42] followed
        // by " x5".
        return String.format("%s x%d", messages[40 + grade], amount);
    }

    public void showRewardPopup(int grade, int mult, int amount, String title, String body, int flag) {
        game.showMessage(title, body);
    }

    /** Non-zero once the reward popup is closed. */
    public int pollRewardPopup() {
        return game.dialogResult != 0 ? 1 : 0;
    }

    // ---- per frame and lifecycle

    /** Back to idle after a screen or a modal run: the form is removed, the gain dialog forgotten. */
    public void reset(int state) {
        closeForm();
        transferState = 0;
    }

    /** Every frame: local values that changed are saved. */
    public void update() {
        // The comparison is by content, so a change to any entry rewrites the whole local file on
        // that frame.
        if (!Arrays.equals(saveValues, storedValues)) {
            saveLocal();
        }
    }

    /** Cancels the request in flight: the next poll of it sees it end as failed (-1). */
    public void stop() {
        if (request != 0) {
            // This only raises the task's cancelled flag. request stays set, so it is cleared by
            // the next poll of that kind.
            ServerRequestTask.cancelled = 1;
        }
    }

    public void release() {
        // The values are written first so nothing changed since the last update is lost. Then the
        // loaded data is dropped, and saves gets three empty slots rather than null.
        saveLocal();
        saveEntries = null;
        saves = new SaveRecord[3][];
        ranks = null;
        matches = null;
        firstGroupData = secondGroupData = thirdGroupData = null;
        responseText = null;
    }

    // ---- local values and small rules

    /** The player's level as sent with a registration: the point total. */
    public int getSaveStamp() {
        return saveValues[POINTS];
    }

    /** 0 when deck slot i is empty. */
    public int getSlotValue(int i) {
        // The deck names come from the CardEditor; a non-empty name gives its length, so callers
        // test the result against 0.
        return parentScreen.cardEditor.names[i].length();
    }

    /** 0 when text can be a user id: 1 to 14 digits. */
    public int checkUserId(String text) {
        // For example, "0123" passes, while "12a" and a 15-digit string return 1;
        // Character.isDigit also accepts digits of other scripts.
        if (text.length() == 0 || text.length() > 14) {
            return 1;
        }
        for (int i = 0; i != text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return 1;
            }
        }
        return 0;
    }

    /** Removes what would break a record: commas, quotes and line breaks. */
    public String filterName(String text) {
        // These characters separate fields and lines in the server's answers, which are split on
        // "," and "\n"; "a,b\n" becomes "ab".
        return text.replaceAll("[,\"\r\n]", "");
    }

    public void setTextSize(EditText view, int px) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    // user id on the first line, the save values on the second
    private void loadLocal() {
        File file = new File(context.getFilesDir(), LOCAL_FILE);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            userId = reader.readLine();
            String[] parts = reader.readLine().split(",");
            // The loop stops at whichever is shorter, so a file with fewer values leaves the rest
            // at 0 and extra values are ignored.
            for (int i = 0; i != parts.length && i != saveValues.length; i++) {
                saveValues[i] = Integer.parseInt(parts[i]);
            }
            reader.close();
            // Taking the snapshot after loading keeps the first update from rewriting a file that
            // hasn't changed.
            storedValues = saveValues.clone();
        } catch (IOException e) {
            // Any read failure, including a missing file on the first run, creates an id from
            // 1000000000 to 1899999999 (always ten digits) and writes the file with the default
            // values.
            userId = String.valueOf(1000000000 + new Random().nextInt(900000000));
            saveLocal();
        }
    }

    private void saveLocal() {
        StringBuilder text = new StringBuilder(userId).append('\n');
        for (int i = 0; i != saveValues.length; i++) {
            // There is no comma before the first value, so the line reads "v0,v1,...", as
            // loadLocal splits it.
            text.append(i == 0 ? "" : ",").append(saveValues[i]);
        }
        text.append('\n');
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), LOCAL_FILE));
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
            // The snapshot is taken only after a complete write, so a failed write is tried again
            // by the next update.
            storedValues = saveValues.clone();
        } catch (IOException e) {
        }
    }

    // ---- forms over the screen

    /** Shows form kind: 0 first, 1 second (name, date), 2 three fields (name, date, level), 3 next (title, subtitle). */
    public void openForm(int kind) {
        // Closing first removes any form on screen, so the views of at most one form are attached
        // at a time.
        closeForm();
        formKind = kind;
        post(kind == 0 ? new ShowFirstFormTask(this) : kind == 1 ? new ShowSecondFormTask(this)
                : kind == 2 ? new ShowThreeFieldFormTask(this) : new ShowNextFormTask(this));
    }

    /** Copies the texts of the shown form; flags[2] turns 1 when they are read. */
    public void readForm() {
        // Cleared here, before the read task is posted, so a 1 left by an earlier read can't be
        // taken for this one.
        flags[2] = 0;
        post(formKind == 0 ? new ReadFormFieldsTask(this) : formKind == 1 ? new ReadSecondFormTask(this)
                : formKind == 2 ? new ReadThreeFieldsTask(this) : new ReadDateFieldsTask(this));
    }

    public void closeForm() {
        if (formKind != -1) {
            post(formKind == 0 ? new RemoveFormViewsTask(this) : formKind == 1 ? new RemoveSecondFormViewsTask(this)
                    : formKind == 2 ? new RemoveThreeFormViewsTask(this) : new RemoveThreeViewsTask(this));
            // Reset right after posting, so a second closeForm does nothing while the removal
            // still waits to run on the UI thread.
            formKind = -1;
        }
    }

    public void showFirstForm() {
        // The first and second forms add the same hints and watcher; they differ only in the tasks
        // that read and remove them.
        addFields(59, 60, -1, new TwoFieldFilteringTextWatcher(this));
    }

    public void showSecondForm() {
        addFields(59, 60, -1, new TwoFieldFilteringTextWatcher(this));
    }

    public void showThreeFieldForm() {
        addFields(59, 60, 61, new ThreeFieldFilteringTextWatcher(this));
    }

    public void showNextForm() {
        addFields(62, 64, -1, new TwoFieldFilteringTextWatcher(this));
    }

    // Two or three fields one under another, as the search form; the watcher filters the first.
    private void addFields(int firstHint, int secondHint, int thirdHint, TextWatcher watcher) {
        firstView = addField(0, 30, InputType.TYPE_CLASS_TEXT, messages[firstHint]);
        firstView.addTextChangedListener(watcher);
        secondView = addField(1, 30, InputType.TYPE_CLASS_TEXT, messages[secondHint]);
        if (thirdHint != -1) {
            // The third field takes at most 6 characters, with the phone input type so the
            // keyboard offers digits.
            thirdView = addField(2, 6, InputType.TYPE_CLASS_PHONE, messages[thirdHint]);
        }
    }

    private EditText addField(int row, int length, int inputType, String hint) {
        EditText view = new EditText(context);
        view.setMaxLines(1);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        view.setBackgroundColor(Color.rgb(255, 255, 255));
        view.setTextColor(Color.rgb(0, 0, 0));
        view.setInputType(inputType);
        view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        view.setHint(hint);
        view.setHintTextColor(Color.rgb(128, 128, 128));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Each row sits 100 scaled units below the one before: row 0 has a top margin of 353 and a
        // bottom margin of 300, row 1 has 453 and 200, and so on, each shifted by the canvas
        // offset. The left and right margins stay 200 and 252.
        params.setMargins(game.offsetX + (int) (200.f * game.scale), game.offsetY + (int) ((353 + row * 100) * game.scale),
                game.offsetX + (int) (252.f * game.scale), game.offsetY + (int) ((300 - row * 100) * game.scale));
        parentScreen.host.activity.rootLayout.addView(view, params);
        // The size is in pixels scaled like the layout, 40 at scale 1.
        setTextSize(view, (int) (40 * game.scale));
        return view;
    }

    /**
     * Views must be changed on the UI thread; runOnUiThread runs the task at once when called
     * there and queues it otherwise.
     */
    private void post(Runnable task) {
        ((Activity) context).runOnUiThread(task);
    }
}
