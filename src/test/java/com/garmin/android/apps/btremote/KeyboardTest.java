/*
 * Checks the keyboard screen that Alt-left opens from the connected main screen. Text typed into
 * its field goes to the head unit as 20-byte packets, and the Enter key or the Done action sends a
 * six-byte packet. Packets from the head unit edit the field or switch its key listener, and a
 * dropped link closes the screen. Each test reads the link's output in order, so every assertion
 * relies on the packets before it having been read to the exact byte.
 */
package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melneren.tac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The keyboard screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /** Alt-left on the connected main screen opens the keyboard, which sends CTRL_LEFT. */
    private static KeyboardActivity open() throws Exception {
        // The 20-byte phone-name packet is already read here, so the next read on the link starts
        // with the keyboard's packets.
        CupidMainActivity main = Host.connectedMain(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
        KeyboardActivity keyboard = Host.follow();
        // Three is also the value that getIBtService().getState() reports once connected, as
        // MainScreenTest checks.
        assertEquals(3, keyboard.getIntent().getIntExtra(CupidMainActivity.BT_STATE, 0));
        // Reading these six bytes here means each test's own reads start at the first packet that
        // it causes.
        assertEquals("002000000071", ControllerTest.hex(Host.read(6)));
        return keyboard;
    }

    /**
     * The head hex, then the text's UTF-8 bytes as hex, padded with '0' to 40 hex digits, which is
     * 20 bytes. For example, "0100000505" and "hello" give 10 + 10 digits, then 20 zeros.
     */
    private static String packet(String head, String text) {
        String hex = head + ControllerTest.hex(text.getBytes(StandardCharsets.UTF_8));
        while (hex.length() < 40) {
            hex += "0";
        }
        return hex;
    }

    private static EditText field(KeyboardActivity keyboard) {
        return (EditText) keyboard.findViewById(R.id.edit_edittext);
    }

    @Test
    public void typedTextGoesOutInPacketsOfFiveCharacters() throws Exception {
        KeyboardActivity keyboard = open();
        // Typing edits the field's text in place, as the soft keyboard does.
        field(keyboard).getText().append("hello world");
        // Each read takes exactly 20 bytes, so a packet that is too long or too short would shift
        // every later comparison. Eleven characters come out as packets of 5, 5 and 1.
        assertEquals(packet("0100000505", "hello"), ControllerTest.hex(Host.read(20)));
        assertEquals(packet("0105000505", " worl"), ControllerTest.hex(Host.read(20)));
        assertEquals(packet("010a000101", "d"), ControllerTest.hex(Host.read(20)));
        // Removes " world" (indices 5 to 10) and leaves "hello". The clear button then sends one
        // packet for the remaining five characters.
        field(keyboard).getText().delete(5, 11);
        assertEquals(packet("0105060000", ""), ControllerTest.hex(Host.read(20)));
        keyboard.findViewById(R.id.delete_keyboard_text_btn).performClick();
        assertEquals("", field(keyboard).getText().toString());
        assertEquals(packet("0100050000", ""), ControllerTest.hex(Host.read(20)));
    }

    @Test
    public void enterSendsEnterAndCloses() throws Exception {
        KeyboardActivity keyboard = open();
        field(keyboard).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("002000000042", ControllerTest.hex(Host.read(6)));
        assertTrue(keyboard.isFinishing());
    }

    @Test
    public void theEnterKeySendsEnterOncePerPress() throws Exception {
        KeyboardActivity keyboard = open();
        // Both a down and an up event are dispatched. The "a" packet must come right after a
        // single six-byte Enter packet, so a second Enter packet would break the read at 263.
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        field(keyboard).getText().append("a");
        assertEquals("002000000042", ControllerTest.hex(Host.read(6)));
        assertEquals(packet("0100000101", "a"), ControllerTest.hex(Host.read(20)));
    }

    @Test
    public void headUnitPacketsEditTheFieldAndSwitchTheKeyboard() throws Exception {
        KeyboardActivity keyboard = open();
        EditText field = field(keyboard);
        // Raw bytes from the head unit are read on the link's thread. waitFor idles the main
        // looper until the field shows the result.
        Host.feed(ControllerTest.unhex(packet("0100000505", "hello")));
        Host.feed(ControllerTest.unhex(packet("0105000606", " world")));
        Host.waitFor(() -> field.getText().toString().equals("hello world"));
        Host.feed(ControllerTest.unhex(packet("0100050000", "")));
        Host.waitFor(() -> field.getText().toString().equals(" world"));

        // The head is padded to a full 20-byte packet like the text packets are.
        Host.feed(ControllerTest.unhex(packet("040000", "")));
        Host.waitFor(() -> field.getKeyListener() == null);
        Host.feed(ControllerTest.unhex(packet("040100", "")));
        Host.waitFor(() -> field.getKeyListener() != null);
        // Edits made by the head unit are not sent back to it.
        assertEquals(0, shadowOf(Host.socket()).getOutputStreamSink().available());
    }

    @Test
    public void aLostLinkClosesTheKeyboard() throws Exception {
        KeyboardActivity keyboard = open();
        assertFalse(keyboard.isFinishing());
        // Closing the feeder ends the app's input stream, which it treats as a lost link.
        shadowOf(Host.socket()).getInputStreamFeeder().close();
        Host.waitFor(keyboard::isFinishing);
    }
}
