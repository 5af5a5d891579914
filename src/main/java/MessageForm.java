/*
 * A reusable message screen: configure replaces its text, title and commands by type, and a
 * command hands off to a worker thread that either returns to the previous screen or ends the
 * MIDlet. Type 0 shows OK back to the previous screen, 1 shows OK that calls notifyDestroyed, 2
 * shows Back only, 3 shows no command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MessageForm extends Form implements CommandListener, Runnable {
 public JMNApp app;
 public Displayable previous;
 public int action = 0;
 public Command okCommand;
 public Command backCommand;
 private Thread worker;
 private Command pendingCommand;
 private Displayable pendingDisplayable;
 
 public MessageForm(JMNApp app, Displayable previous, String title, String message, int action) {
  super(title);
  this.app = app;
  okCommand = new Command(this.app.strings.titles[21], Command.OK, 0);
  backCommand = new Command(this.app.strings.titles[23], Command.BACK, 10);
  configure(previous, title, message, action);
  setCommandListener(this);
 }

 public void commandAction(Command c, Displayable s) {
  synchronized(this) {
  // A command arriving while a worker still runs is dropped, so one press acts once.
  if(worker != null) return;
  pendingCommand = c;
  pendingDisplayable = s;
  worker = new Thread(this);
  worker.start();
  }
 }
 public void run() {
 if(pendingCommand == okCommand) {
  switch(action) {
   case 0:
    Display.getDisplay(app).setCurrent(previous);
    break;
   case 1:
    app.notifyDestroyed();
  } 
 } else if(pendingCommand == backCommand) {
  Display.getDisplay(app).setCurrent(previous);
 }
 // Cleared under the same lock commandAction checks, so the next command can start a worker.
 synchronized (this) {
  worker = null;
 }
 }
 public void show() {
  Display.getDisplay(app).setCurrent(this);
 }
 public void configure(Displayable previousScreen, String title, String message, int type) {
  while(this.size() > 0) this.delete(this.size()-1);
  // Both commands are removed before one is re-added so reconfiguring never stacks them.
  removeCommand(okCommand);
  removeCommand(backCommand);
  previous = previousScreen;
  action = type;
  this.setTitle(title);
  append(message);
  if(action == 3) {
   // type 3 shows no commands
  } else if(action == 0 || action == 1) {
   addCommand(okCommand);
  } else if(action == 2) {
   addCommand(backCommand);
  }
 }
 
}
