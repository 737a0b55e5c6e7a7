/*
 * Drives a RuntimeExample window end to end. Each test runs its constructor on a background
 * thread, waits until a visible RuntimeExample frame exists with its writer field set, then reads
 * the private text area and field by reflection. Commands are typed as Enter presses on the event
 * thread, and the area is polled until it matches, with ten-second limits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Runs the real window against stubs/cmd, which the build puts on PATH.
public class RuntimeExampleTest {

    private Thread main;

    private RuntimeExample window;

    private JTextArea textArea;

    private JTextField textField;

    @Before
    public void start() throws Exception {
        // The constructor returns only when the interpreter exits, so it runs on its own thread.
        main = new Thread(RuntimeExample::new);
        main.start();
        long end = System.currentTimeMillis() + 10000;
        // A non-null writer is treated as the interpreter being ready, so typing before then is
        // avoided.
        while (window == null || field(window, "writer") == null) {
            assertTrue("the window did not start its interpreter", System.currentTimeMillis() < end);
            Thread.sleep(50);
            for (java.awt.Frame f : java.awt.Frame.getFrames()) {
                if (f instanceof RuntimeExample && f.isVisible()) {
                    window = (RuntimeExample) f;
                }
            }
        }
        textArea = (JTextArea) field(window, "textArea");
        textField = (JTextField) field(window, "textField");
    }

    @After
    public void stop() throws Exception {
        // The exit test has already ended the interpreter, so typing exit again is skipped there.
        if (main.isAlive()) {
            type("exit");
        }
        main.join(10000);
        window.dispose();
    }

    @Test
    public void startsWithTheInterpreterRunning() throws Exception {
        type("echo hello");
        awaitArea("hello\n"::equals);
    }

    @Test
    public void runsTypedCommandsInOneInterpreter() throws Exception {
        type("echo one");
        // The exact match shows that the area holds only the latest command's output, not a
        // history.
        awaitArea("one\n"::equals);
        type("cd /");
        type("pwd");
        // Pwd prints the root only if the earlier cd persisted, which proves that one interpreter
        // serves all lines.
        awaitArea("/\n"::equals);
        type("ls /nonexistent-dir");
        awaitArea(text -> text.contains("/nonexistent-dir"));
        // The error output reaches the area too.
        assertTrue(textArea.getText().startsWith("ls: "));
        type("");
        awaitArea(""::equals);
    }

    @Test
    public void exitPrintsTheExitValue() throws Exception {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(console, true));
        try {
            type("exit 3");
            // Joining waits for the constructor to return, so the exit line is printed before
            // System.out is restored.
            main.join(10000);
        } finally {
            System.setOut(out);
        }
        assertEquals("Exit Value = 3", console.toString().trim());
    }

    /** Types a line into the command field and presses Enter, as a user does. */
    private void type(String line) throws Exception {
        EventQueue.invokeAndWait(() -> {
            textField.setText(line);
            // dispatchEvent runs the field's key listeners at once, inside invokeAndWait.
            textField.dispatchEvent(new KeyEvent(textField, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    private void awaitArea(Predicate<String> shown) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!shown.test(textArea.getText())) {
            assertTrue("area shows: " + textArea.getText(), System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // Fields are looked up on RuntimeExample itself, and setAccessible allows reading private
        // ones.
        Field f = RuntimeExample.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
