package alromex.gui.editField;

import alromex.gui.Utilities;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/** Input field for an SGF property that notifies EditSaveListeners about edits.
  */

public class EditSGFField extends FormatField implements FocusListener,
                                                         DocumentListener
{
    /** Saves the content that's set when focus gained.*/
    private String initialValue;
    
    /** The related SGF property identifier.*/
    private String sgfId;
    
    /** True while an update is in progress, preventing recursive updates. */
    private boolean textUpdateLock;
    
    /** The number of Document events. */
    private int editChangeCounter = 0;
    
    /**
     * The list is created when the first listener is added, and it is not serialized.
     */
    private transient ArrayList<EditSaveListener> editSaveListenerList;
    
    /** Listens on Document change. */
    private PropertyListener propertyListener = new PropertyListener();
    
    class PropertyListener implements PropertyChangeListener
    {
        /** Update the doc listener. */
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("document"))
            {
                // The listener moves from the old document to the new one. Without this, edits in
                // a new document would not be counted.
                if (evt.getOldValue() != null)
                {
                    Document doc = (Document)evt.getOldValue();
                    doc.removeDocumentListener(EditSGFField.this);
                }
                if (getDocument() != null)
                    getDocument().addDocumentListener(EditSGFField.this);
            }
        }
    }
    
    /**
     * Creates a new instance of the class.
     */
    public EditSGFField()
    {
        // This form does not call setIntValueOnly, unlike the boolean constructor.
        super(0, null);
        addFocusListener(this);
        getDocument().addDocumentListener(this);
        addPropertyChangeListener(propertyListener);
    }
    
    /**
     * Creates a new instance of the class.
     *
     * @param intVal true for Number value, match real value otherwise.
     */
    public EditSGFField(boolean intVal)
    {
        createDefaultFormat();
        addFocusListener(this);
        setIntValueOnly(intVal);
        getDocument().addDocumentListener(this);
        addPropertyChangeListener(propertyListener);
    }

    /** FocusListener (void focusGained(FocusEvent focusEvent)).
    */
    
    public void focusGained(FocusEvent focusEvent)
    {
        // The initial value is saved here but not read anywhere in this class.
        initialValue = getText();
    }

    /**
     * Notification for the listener preventing recursive call.
     */
    private void notifyUpdate()
    {
        if (getSgfId() != null)
            setToolTipText(Utilities.getString("alromex/text/SgfText", "P_" + getSgfId()) + ": " + getText());
        // The lock stops a listener that changes the text during saveEditing from starting a
        // second notification or counting as an edit.
        if (textUpdateLock)
            return;
        try
        {
            textUpdateLock = true;
            fireEditSaveListenerSaveEditing(new EditSaveEvent(this));
            // The counter is reset only after the listeners return. If a listener throws, the
            // count stays and the next trigger tries again.
            editChangeCounter = 0;
        }
        finally
        {
            textUpdateLock = false;
        }
        
    }

    /** FocusListener (void focusLost(FocusEvent FocusEvent)).
    */
    
    public void focusLost(FocusEvent FocusEvent)
    {
        if (editChangeCounter > 0)
            notifyUpdate();
    }

    /** DocumentListener (void removeUpdate(DocumentEvent documentEvent)).
    */
    
    public void removeUpdate(DocumentEvent documentEvent)
    {
        // Document changes made by setText, setValue or notifyUpdate are not counted as user
        // edits.
        if  (textUpdateLock)
            return;
        ++editChangeCounter;
        // Listeners are told after every eleventh edit event instead of on each keystroke. The
        // rest wait for focus loss or stopEditing.
        if (editChangeCounter > 10)
            notifyUpdate();
    }

    /** DocumentListener (void insertUpdate(DocumentEvent documentEvent)).
    */
    
    public void insertUpdate(DocumentEvent documentEvent)
    {
        if  (textUpdateLock)
            return;
        ++editChangeCounter;
        if (editChangeCounter > 10)
            notifyUpdate();
    }

    /** DocumentListener (void changedUpdate(DocumentEvent documentEvent)).
    */
    
    public void changedUpdate(DocumentEvent documentEvent)
    {
        if  (textUpdateLock)
            return;
        ++editChangeCounter;
        if (editChangeCounter > 10)
            notifyUpdate();
    }
    
    /**
     * Addes an EditSaveListener.
     *
     * @param listener is EditSaveListener.
     */
    public synchronized void addEditSaveListener(EditSaveListener listener)
    {
        if (editSaveListenerList == null)
            editSaveListenerList = new ArrayList<EditSaveListener>();
        editSaveListenerList.add(listener);
    }
    
    /**
     * Removes an EditSaveListener.
     *
     * @param listener is EditSaveListener.
     */
    public synchronized void removeEditSaveListener(
                                    EditSaveListener listener)
    {
        if (editSaveListenerList != null)
            editSaveListenerList.remove(listener);
    }

    /**
     * Notifies all registered listeners about the event.
     *
     * @param event the related element.
     */
    private void fireEditSaveListenerSaveEditing(EditSaveEvent event)
    {
        ArrayList<EditSaveListener> list;
        synchronized (this)
        {
            if (editSaveListenerList == null)
                return;
            // The list is copied under the lock, so listeners can add or remove listeners during
            // the loop without breaking it.
            list = new ArrayList<EditSaveListener>(editSaveListenerList);
        }
        for (int i = 0; i < list.size(); i++)
                list.get(i).saveEditing(event);
    }
    
    /**
     * Gets the SGF id that was set.
     * 
     * @return the SGF identifier code or null if no code was set.
     */
    public String getSgfId()
    {
        return sgfId;
    }
    
    /**
     * Sets the SGF id and the default tooltip.
     *
     * @param sgfId
     */
    public void setSgfId(String sgfId)
    {
        this.sgfId = sgfId;
        // The specific tooltip key comes first, then the plain property name. If neither is found,
        // the tooltip is cleared.
        String tt = Utilities.getString("alromex/text/SgfText", "P_" + sgfId + "_TT");
        if (tt == null)
            tt = Utilities.getString("alromex/text/SgfText", "P_" + sgfId);
        if (tt != null)
            setToolTipText(tt);
        else
            setToolTipText(null);
    }
    
    /**
     * Override to prevent recursive Reformat call.
     *
     * @param txt the new text.
     */
    public void setText(String txt)
    {
        // A setText call made while the lock is held, for example from inside a save listener, is
        // ignored and does not apply.
        if (textUpdateLock)
            return;
        try
        {
            textUpdateLock = true;
            super.setText(txt);
            // Text set from code starts a fresh edit count, so it does not trigger a save later.
            editChangeCounter = 0;
        }
        finally
        {
            textUpdateLock = false;
        }
    }
    
    /**
     * Override to prevent recursive Reformat call.
     *
     * @param num  the new number.
     */
    public void setValue(Number num)
    {
        if (textUpdateLock)
            return;
        try
        {
            textUpdateLock = true;
            super.setValue(num);
            editChangeCounter = 0;
        }
        finally
        {
            textUpdateLock = false;
        }
    }

    /**
     * Stops editing, saves changes immediately (if necessary).
     */
    public void stopEditing()
    {
        // With no edit since the last save or set, nothing is sent.
        if (editChangeCounter > 0)
            notifyUpdate();
    }
}
