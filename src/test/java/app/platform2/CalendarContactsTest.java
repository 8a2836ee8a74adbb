/*
 * Exercises the calendar and contacts channels end to end through the host player. Script lines
 * grant permissions, insert provider rows, call methods, listen and cancel, and deliver activity
 * results. play filters out the route, insert acknowledgements and permission dialog launches, so
 * each test compares only replies, events and other started activities in printed order. Row ids
 * follow insert order from 1, which the expected ids and raw_contact_id values rely on.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Calendar and contacts through the channels MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class CalendarContactsTest {
    /**
     * The prefix shared by every channel name. call, listen and cancel lines append the channel to
     * it.
     */
    private static final String P = "com.lordatix.ultrapod/";
    /**
     * A grant line marks the permission as granted, and a requestPermission still open is answered
     * when the grant arrives.
     */
    private static final String CALENDAR = "{\"grant\": \"android.permission.READ_CALENDAR\"}";
    private static final String CONTACTS = "{\"grant\": \"android.permission.READ_CONTACTS\"}";
    /**
     * Mime types for the structured name, phone and email data rows.
     */
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";

    // Plays the lines; returns the printed lines less the route, the inserts and the permission dialogs.
    private static List<String> play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        List<String> printed = new ArrayList<>();
        // split drops trailing empty strings, so the final newline adds no entry even without a
        // trim.
        for (String line : bytes.toString("UTF-8").split("\n")) {
            // Other started lines, such as dial, mail, map, editor or settings intents, are kept.
            if (line.startsWith("route ") || line.startsWith("inserted ")
                    || line.startsWith("started android.content.pm.action.REQUEST_PERMISSIONS")) continue;
            printed.add(line);
        }
        return printed;
    }

    private static String call(String channel, String method, String args) {
        // With args null the args key is left out of the line rather than set to null.
        return "{\"call\": \"" + P + channel + "\", \"method\": \"" + method + "\""
                + (args == null ? "" : ", \"args\": " + args) + "}";
    }

    private static String insert(String uri, String values) {
        // values is raw JSON placed into the line as given.
        return "{\"insert\": \"content://" + uri + "\", \"values\": " + values + "}";
    }

    private static String event(long start, long end, String title, String location) {
        // Every event goes to calendar 1, the first calendar inserted.
        return insert("com.android.calendar/events", "{\"calendar_id\": 1, \"title\": \"" + title + "\", \"dtstart\": "
                + start + ", \"dtend\": " + end + ", \"eventLocation\": \"" + location + "\"}");
    }

    private static String data(int rawContact, String mimeType, String values) {
        // An empty values string leaves only raw_contact_id and mimetype.
        return insert("com.android.contacts/data", "{\"raw_contact_id\": " + rawContact + ", \"mimetype\": \"" + mimeType
                + "\"" + (values.isEmpty() ? "" : ", " + values) + "}");
    }

    private static String rawContact() {
        // The new raw contact's id follows insert order, so the first one is 1.
        return insert("com.android.contacts/raw_contacts", "{}");
    }

    @Test
    public void calendarReadAnswersTheEventsInTheRangeInStartOrder() throws Exception {
        // The three events get ids 1 to 3. The read over 1000 to 5000 returns event 2 before event
        // 1 because it starts earlier, and event 3 at 9000 falls outside the range. Each id joins
        // calendarId, systemId and startMs with colons, as in 1:2:2000. The reversed range is
        // rejected.
        assertEquals(Arrays.asList(
                "reply " + P + "calendar read success ["
                        + "{\"id\":\"1:2:2000\",\"systemId\":\"2\",\"startMs\":2000,\"endMs\":2500,\"allDayUtc\":false,\"title\":\"Early\","
                        + "\"allDay\":false,\"location\":\"Hall\",\"notes\":null,\"calendarId\":\"1\",\"calendarTitle\":\"Work\",\"calendarColor\":255},"
                        + "{\"id\":\"1:1:3000\",\"systemId\":\"1\",\"startMs\":3000,\"endMs\":4000,\"allDayUtc\":false,\"title\":\"Late\","
                        + "\"allDay\":false,\"location\":\"Room 2\",\"notes\":null,\"calendarId\":\"1\",\"calendarTitle\":\"Work\",\"calendarColor\":255}]",
                "reply " + P + "calendar read error invalid_range Calendar end must follow start null"),
                play(CALENDAR,
                        insert("com.android.calendar/calendars", "{\"calendar_displayName\": \"Work\", \"calendar_color\": 255}"),
                        event(3000, 4000, "Late", "Room 2"),
                        event(2000, 2500, "Early", "Hall"),
                        event(9000, 9500, "Outside", "Yard"),
                        call("calendar", "read", "{\"startMs\": 1000, \"endMs\": 5000}"),
                        call("calendar", "read", "{\"startMs\": 5000, \"endMs\": 1000}")));
    }

    @Test
    public void calendarReadNeedsPermissionAndAStrictlyIncreasingRange() throws Exception {
        // Before the grant the read answers permission_denied. After it, equal bounds, an end of
        // 1.9 with a start of 1, and a missing start all give invalid_range, so 1.9 is not taken
        // as later than 1.
        String invalid = "reply " + P + "calendar read error invalid_range Calendar end must follow start null";
        assertEquals(Arrays.asList(
                "reply " + P + "calendar read error permission_denied Calendar read permission is not granted null",
                invalid, invalid, invalid),
                play(call("calendar", "read", "{\"startMs\": 1000, \"endMs\": 5000}"),
                        CALENDAR,
                        call("calendar", "read", "{\"startMs\": 1000, \"endMs\": 1000}"),
                        call("calendar", "read", "{\"startMs\": 1, \"endMs\": 1.9}"),
                        call("calendar", "read", "{\"endMs\": 5000}")));
    }

    @Test
    public void calendarPermissionRequestIsOneAtATime() throws Exception {
        // The first requestPermission stays open until the grant line arrives, so the second fails
        // at once with permission_pending, and that error prints before the first call's success.
        assertEquals(Arrays.asList(
                "reply " + P + "calendar isAuthorized success false",
                "reply " + P + "calendar requestPermission error permission_pending Calendar permission request is already open null",
                "reply " + P + "calendar requestPermission success true",
                "reply " + P + "calendar isAuthorized success true"),
                play(call("calendar", "isAuthorized", null),
                        call("calendar", "requestPermission", null),
                        call("calendar", "requestPermission", null),
                        CALENDAR,
                        call("calendar", "isAuthorized", null)));
    }

    @Test
    public void calendarStreamSendsChangesOnlyWhileListenedToAndGranted() throws Exception {
        // The same calendar insert is used three times as the change that can trigger an event.
        String calendar = insert("com.android.calendar/calendars", "{\"calendar_displayName\": \"Home\"}");
        // Of the three inserts, only the middle one, after the grant and before the cancel, prints
        // an event, and its payload is null.
        assertEquals(Arrays.asList(
                "reply " + P + "calendar requestPermission success true",
                "event " + P + "calendar/events null"),
                play("{\"listen\": \"" + P + "calendar/events\"}",
                        calendar,
                        call("calendar", "requestPermission", null),
                        CALENDAR,
                        calendar,
                        "{\"cancel\": \"" + P + "calendar/events\"}",
                        calendar));
    }

    @Test
    public void contactsAreReadDialledMailedAndWatched() throws Exception {
        // The two raw contacts get ids 1 and 2, each with a name, a phone and an email. Phone type
        // 2 is labelled Mobile and type 3 Work in phoneLabels. The dial and email actions reply
        // before their started intent lines, which percent-encode the plus, the spaces and the at
        // sign. The raw contact inserted after the listen prints one null event.
        assertEquals(Arrays.asList(
                "reply " + P + "contacts read success ["
                        + "{\"id\":\"1\",\"name\":\"Ada Lovelace\",\"sortName\":\"Ada Lovelace\",\"phones\":[\"+44 20 7946 0001\"],"
                        + "\"emails\":[\"ada@example.org\"],\"addresses\":[],\"organization\":null,\"phoneLabels\":{\"+44 20 7946 0001\":\"Mobile\"},"
                        + "\"jobTitle\":null,\"phoneticName\":\"\",\"givenName\":null,\"familyName\":null},"
                        + "{\"id\":\"2\",\"name\":\"Alan Turing\",\"sortName\":\"Alan Turing\",\"phones\":[\"+44 20 7946 0002\"],"
                        + "\"emails\":[\"alan@example.org\"],\"addresses\":[],\"organization\":null,\"phoneLabels\":{\"+44 20 7946 0002\":\"Work\"},"
                        + "\"jobTitle\":null,\"phoneticName\":\"\",\"givenName\":null,\"familyName\":null}]",
                "reply " + P + "contacts dial success null",
                "started android.intent.action.DIAL tel:%2B44%2020%207946%200002 null {} []",
                "reply " + P + "contacts openAction success null",
                "started android.intent.action.SENDTO mailto:ada%40example.org null {} []",
                "event " + P + "contacts/events null"),
                play(CONTACTS,
                        rawContact(), data(1, NAME, "\"data1\": \"Ada Lovelace\""),
                        data(1, PHONE, "\"data1\": \"+44 20 7946 0001\", \"data2\": 2"),
                        data(1, EMAIL, "\"data1\": \"ada@example.org\""),
                        rawContact(), data(2, NAME, "\"data1\": \"Alan Turing\""),
                        data(2, PHONE, "\"data1\": \"+44 20 7946 0002\", \"data2\": 3"),
                        data(2, EMAIL, "\"data1\": \"alan@example.org\""),
                        call("contacts", "read", null),
                        call("contacts", "dial", "\"+44 20 7946 0002\""),
                        call("contacts", "openAction", "{\"action\": \"email\", \"value\": \"ada@example.org\"}"),
                        "{\"listen\": \"" + P + "contacts/events\"}",
                        rawContact()));
    }

    @Test
    public void contactsReadGathersNamesOrganizationAndPhoneLabels() throws Exception {
        // Phone type 0 with data3 uses the custom label Lab. The phone keeps its spaces in phones,
        // but its phoneLabels key is trimmed. The blank email is dropped and the address is kept.
        // organization stays Navy even though a later row has an empty company, while jobTitle
        // takes that later row's Professor. phoneticName joins data7 and data9 with a space, and a
        // contact with neither gets an empty string, not null.
        assertEquals(Arrays.asList(
                "reply " + P + "contacts read success ["
                        + "{\"id\":\"1\",\"name\":\"Grace Hopper\",\"sortName\":\"Grace Hopper\",\"phones\":[\" +1 555 0100 \"],"
                        + "\"emails\":[],\"addresses\":[\"1 Navy Way\"],\"organization\":\"Navy\",\"phoneLabels\":{\"+1 555 0100\":\"Lab\"},"
                        + "\"jobTitle\":\"Professor\",\"phoneticName\":\"GRAY-s HOP-er\",\"givenName\":\"Grace\",\"familyName\":\"Hopper\"}]"),
                play(CONTACTS, rawContact(),
                        data(1, NAME, "\"data1\": \"Grace Hopper\", \"data2\": \"Grace\", \"data3\": \"Hopper\", \"data7\": \"GRAY-s\", \"data9\": \"HOP-er\""),
                        data(1, PHONE, "\"data1\": \" +1 555 0100 \", \"data2\": 0, \"data3\": \"Lab\""),
                        data(1, EMAIL, "\"data1\": \"   \""),
                        data(1, "vnd.android.cursor.item/postal-address_v2", "\"data1\": \"1 Navy Way\""),
                        data(1, "vnd.android.cursor.item/organization", "\"data1\": \"Navy\", \"data4\": \"Rear Admiral\""),
                        data(1, "vnd.android.cursor.item/organization", "\"data1\": \"\", \"data4\": \"Professor\""),
                        call("contacts", "read", null)));
    }

    @Test
    public void contactsThumbnailNeedsANumericIdAndAnswersThePhotoOrNull() throws Exception {
        // Only a quoted string of digits is accepted as an identity. A string containing a letter
        // and a bare JSON number both fail.
        String invalid = "reply " + P + "contacts thumbnail error invalid_arguments A contact identity is required null";
        // Contact 1 has a photo row, so it answers its bytes, printed only as a count of 3.
        // Contact 2 has no photo and answers null.
        assertEquals(Arrays.asList(invalid, invalid,
                "reply " + P + "contacts thumbnail success <3 bytes>",
                "reply " + P + "contacts thumbnail success null"),
                play(CONTACTS, rawContact(), data(1, "vnd.android.cursor.item/photo", "\"data15\": \"AQID\""), rawContact(),
                        call("contacts", "thumbnail", "\"x1\""),
                        call("contacts", "thumbnail", "1"),
                        call("contacts", "thumbnail", "\"1\""),
                        call("contacts", "thumbnail", "\"2\"")));
    }

    @Test
    public void contactsActionsCheckTheirArguments() throws Exception {
        // The map action opens a geo query with the value percent-encoded, so a space becomes %20.
        // call is not a supported action, and blank values are rejected. openSettings opens the
        // app details page for the package. None of these calls come after a grant.
        assertEquals(Arrays.asList(
                "reply " + P + "contacts openAction success null",
                "started android.intent.action.VIEW geo:0,0?q=a%20b null {} []",
                "reply " + P + "contacts openAction error unsupported_action Unsupported contact action: call null",
                "reply " + P + "contacts openAction error invalid_arguments A contact action value is required null",
                "reply " + P + "contacts dial error invalid_phone A phone number is required null",
                "reply " + P + "contacts openSettings success null",
                "started android.settings.APPLICATION_DETAILS_SETTINGS package:com.lordatix.ultrapod null {} []"),
                play(call("contacts", "openAction", "{\"action\": \"map\", \"value\": \"a b\"}"),
                        call("contacts", "openAction", "{\"action\": \"call\", \"value\": \"1\"}"),
                        call("contacts", "openAction", "{\"action\": \"email\", \"value\": \" \"}"),
                        call("contacts", "dial", "\" \""),
                        call("contacts", "openSettings", null)));
    }

    @Test
    public void addContactWaitsForTheEditorOneAtATime() throws Exception {
        // The first addContact starts the insert editor with the phone in its extras and replies
        // only once the result line arrives. A second call in the meantime fails with
        // editor_pending. A result with resultCode 0 still answers success with null. An empty
        // phone is rejected and starts nothing.
        assertEquals(Arrays.asList(
                "started android.intent.action.INSERT null vnd.android.cursor.dir/contact {\"finishActivityOnSaveCompleted\":true,\"phone\":\"555\"} []",
                "reply " + P + "contacts addContact error editor_pending Contacts editor is already open null",
                "reply " + P + "contacts addContact success null",
                "reply " + P + "contacts addContact error invalid_phone A phone number is required null"),
                play(call("contacts", "addContact", "\"555\""),
                        call("contacts", "addContact", "\"556\""),
                        "{\"result\": {\"requestCode\": 6209, \"resultCode\": 0}}",
                        call("contacts", "addContact", "\"\"")));
    }

    @Test
    public void contactsNeedPermissionToReadAndToStream() throws Exception {
        // The listen comes first. The raw contact inserted before the grant prints no event, and
        // neither does the one after the cancel. The read fails without the permission, and a
        // second request while the first is open fails with permission_pending.
        assertEquals(Arrays.asList(
                "reply " + P + "contacts read error permission_denied Contacts read permission is not granted null",
                "reply " + P + "contacts requestPermission error permission_pending Contacts permission request is already open null",
                "reply " + P + "contacts requestPermission success true",
                "event " + P + "contacts/events null"),
                play("{\"listen\": \"" + P + "contacts/events\"}",
                        rawContact(),
                        call("contacts", "read", null),
                        call("contacts", "requestPermission", null),
                        call("contacts", "requestPermission", null),
                        CONTACTS,
                        rawContact(),
                        "{\"cancel\": \"" + P + "contacts/events\"}",
                        rawContact()));
    }
}
