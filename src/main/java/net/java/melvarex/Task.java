package net.java.melvarex;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

/**
 * Represents some task which can be asked to action, be canceled and some of
 * its change to be displayed
 * 
 */
abstract class Task
{
    /**
     * The interactive property. It is used only in the inheriting task
     * classes and upon this value the updater window can decide if its title,
     * cancel buttons and closing should be enabled
     */
    public static final String INTERACTIVE_PROPERTY = "interactive";
    
    /**
     * A key value used for the window title when requesting internationalized
     * text. It is used when a non interactive event is described, for example
     * "Checking for update" 
     */
    public static final String MESSAGE_KEY_PROPERTY = "messageKey";
    
    /**
     * Used to change the length value of the progress bar
     */
    public static final String PROGRESS_LENGTH_PROPERTY = "progressLength";
    
    /**
     * A key value used for the progress bar text when requesting
     * internationalized text. It is used when describing a progress of an
     * interactive task, for example "Downloading 2 of 10 bytes"
     */
    public static final String PROGRESS_TEXT_KEY_PROPERTY = "progressTextKey";
    
    /**
     * Used to change the value of the progress bar
     */
    public static final String PROGRESS_VALUE_PROPERTY = "progressValue";
    
    /**
     * Support for property change listeners.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Whether the task has been canceled.
     */
    private boolean canceled = false;

    /**
     * Actions the task. A task are always executed in a separate thread.
     */
    public abstract void action();
    
    /**
     * A key indicating the title of the modal dialog that requires when
     * performing the interactive task.
     *
     * @return The dialog title.
     */
    public abstract String getActionNameKey();
    
    /**
     * Whether this task is the default selected task
     *
     * @return <tt>true</tt> if this task is default
     */
    public abstract boolean isActionDefault();
    
    /**
     * Cancels the task.
     */
    public void cancel()
    {
        // This only sets the flag. An execute implementation has to poll isCanceled to actually
        // stop.
        canceled = true;
    }
    
    /**
     * Whether the task has been canceled.
     *
     * @return  <code>true</code> if the task has been canceled; <code>false</code>
     *          otherwise.
     */
    public boolean isCanceled()
    {
        return canceled;
    }
    
    /**
     * Adds a property change listener to this task.
     *
     * @param l The property change listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        propertyChangeSupport.addPropertyChangeListener(l);
    }
    
    /**
     * Removes a property change listener from this task.
     *
     * @param l The property change listener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
    
    /**
     * Executes the task. Returns when the task is done executing. May be
     * called on any thread; used internally by this package.
     *
     * @return  <code>true</code> if the task completed executing
     *          successfully; <code>false</code> if an uncheck exception
     *          was thrown or if the task was canceled.
     * @throws IOException  If the task throws an IOException.
     */
    abstract boolean execute() throws IOException;

    /**
     * Called to indicate that the dispatch thread is free and can be used for
     * interactive tasks
     * 
     * @param interactive <tt>true</tt> to indicate interactive mode.
     */
    protected void changeInteractivity(boolean interactive)
    {
        // The old value is always null, so PropertyChangeSupport never drops the event as
        // unchanged and every call reaches the listeners. The boolean arrives as a Boolean new
        // value.
        propertyChangeSupport.firePropertyChange(
            INTERACTIVE_PROPERTY, null, interactive);
    }
    
    /**
     * Called from subclasses to indicate the progress monitor to display a
     * new message key. The key must be an internationalization string key
     *
     * @param message The intrnationalization key of the message to display.
     */
    protected void changeMessageKey(String message)
    {
        // A null key still fires, because both values being null does not suppress the event.
        propertyChangeSupport.firePropertyChange(
            MESSAGE_KEY_PROPERTY, null, message);
    }
    
    /**
     * Changes the length of the progress monitor.
     *
     * @param length The new progress monitor length.
     */
    protected void changeProgressLength(int length)
    {
        // The length is boxed, so listeners read the new value as an Integer. The old value is
        // null as in the other change methods.
        propertyChangeSupport.firePropertyChange(
            PROGRESS_LENGTH_PROPERTY, null, new Integer(length));
    }
    
    /**
     * Called from subclasses to indicate the progress monitor to display a
     * new progress text key. The key must be an internationalization string key
     *
     * @param progressString The internationalization key of the progress text.
     */
    protected void changeProgressTextKey(String progressString)
    {
        // Listeners receive the key itself, not translated text. Resolving it is left to the
        // receiver.
        propertyChangeSupport.firePropertyChange(
            PROGRESS_TEXT_KEY_PROPERTY, null, progressString);
    }
    
    /**
     * Called from subclasses to indicate the progress monitor to display new
     * value.
     *
     * @param value The new progress monitor value.
     */
    protected void changeProgressValue(int value)
    {
        // With a null old value, repeated equal progress values are all delivered. Nothing here
        // bounds the value against the last length sent.
        propertyChangeSupport.firePropertyChange(
            PROGRESS_VALUE_PROPERTY, null, new Integer(value));
    }
}
