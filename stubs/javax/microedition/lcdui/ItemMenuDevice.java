/*
 * Stand-in for the phone's item menu, for MicroEmulator (--device javax.microedition.lcdui.ItemMenuDevice).
 * A phone offers the commands of the item the user is on (Item.addCommand, setDefaultCommand) in its
 * soft keys and menu; MicroEmulator 2.0.4's window offers only a screen's own commands. This device is
 * MicroEmulator's own, but a form also offers each command of each of its items, named after the item,
 * such as "Фон (0x112233): Изменить". Chosen, it goes to the item's ItemCommandListener with the item's
 * own command, as on a phone. It sits in MicroEmulator's javax.microedition.lcdui to read Item's
 * commands.
 */
package javax.microedition.lcdui;

import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.ui.J2SEFormUI;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

public class ItemMenuDevice extends J2SEDevice {

    private final UIFactory parent = super.getUIFactory();

    private final UIFactory ui = new UIFactory() {
        public EventDispatcher createEventDispatcher(Display display) {
            return parent.createEventDispatcher(display);
        }

        public AlertUI createAlertUI(Alert alert) {
            return parent.createAlertUI(alert);
        }

        public CanvasUI createCanvasUI(Canvas canvas) {
            return parent.createCanvasUI(canvas);
        }

        public CommandUI createCommandUI(Command command) {
            return parent.createCommandUI(command);
        }

        public FormUI createFormUI(Form form) {
            return new J2SEFormUI(form) {
                public Vector getCommandsUI() {
                    return withItemCommands((Form) displayable, super.getCommandsUI());
                }
            };
        }

        public ListUI createListUI(List list) {
            return parent.createListUI(list);
        }

        public TextBoxUI createTextBoxUI(TextBox textBox) {
            return parent.createTextBoxUI(textBox);
        }
    };

    public UIFactory getUIFactory() {
        return ui;
    }

    /* The form's commands, which MicroEmulator keeps by priority, and its items' commands put among them. */
    static Vector withItemCommands(Form form, Vector own) {
        Vector commands = (Vector) own.clone();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            Vector itemCommands = (Vector) item.commands.clone();
            if (item.defaultCommand != null && !itemCommands.contains(item.defaultCommand)) {
                itemCommands.insertElementAt(item.defaultCommand, 0);
            }
            for (int j = 0; j < itemCommands.size(); j++) {
                Command command = (Command) itemCommands.elementAt(j);
                if (command.getLabel() != null && command.getLabel().length() > 0) {
                    insert(commands, itemCommand(item, command).ui);
                }
            }
        }
        return commands;
    }

    static void insert(Vector commands, CommandUI command) {
        int i = 0;
        while (i < commands.size()
                && ((CommandUI) commands.elementAt(i)).getCommand().getPriority() <= command.getCommand().getPriority()) {
            i++;
        }
        commands.insertElementAt(command, i);
    }

    /* A command that Display hands to the item's listener as that item's own command. */
    static Command itemCommand(Item item, Command command) {
        Command itemCommand = new Command(itemName(item) + ": " + command.getLabel(), Command.ITEM, command.getPriority());
        try {
            set(itemCommand, "originalCommand", command);
            set(itemCommand, "focusedItem", item);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        return itemCommand;
    }

    static void set(Command command, String name, Object value) throws Exception {
        Field field = Command.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(command, value);
    }

    /* The first line of the item's label without its ':', else a StringItem's text. */
    static String itemName(Item item) {
        String name = item.getLabel();
        if ((name == null || name.length() == 0) && item instanceof StringItem) {
            name = ((StringItem) item).getText();
        }
        if (name == null) {
            return "";
        }
        name = name.trim();
        if (name.indexOf('\n') >= 0) {
            name = name.substring(0, name.indexOf('\n'));
        }
        return name.endsWith(":") ? name.substring(0, name.length() - 1) : name;
    }
}
