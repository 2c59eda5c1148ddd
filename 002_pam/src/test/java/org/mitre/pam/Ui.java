package org.mitre.pam;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * What a user does in the program's AWT windows, done from a test: find a window, fill its text
 * fields, press its buttons.
 */
public class Ui
{
    /** Waits up to the seconds given for a visible window that fits. */
    public static <T extends Window> T window(Class<T> type, Predicate<T> fits, int seconds) throws InterruptedException
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end)
        {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible() && fits.test(type.cast(w))) return type.cast(w);
            Thread.sleep(200);
        }
        fail("no window " + type.getSimpleName());
        return null;
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** Presses the button with the label, as a click does. */
    public static void press(Container root, String label)
    {
        for (Button b : all(root, Button.class))
            if (label.equals(b.getLabel()))
            {
                press(b);
                return;
            }
        fail("no button " + label);
    }

    public static void press(Button b)
    {
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    /** Types the texts into the window's text fields, in order, then presses the button. */
    public static void answer(Container root, String button, String... texts)
    {
        List<TextField> fields = all(root, TextField.class);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        press(root, button);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
