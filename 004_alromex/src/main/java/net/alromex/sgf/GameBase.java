/*
 * Holds the state shared by a game: fixed board dimensions, the configuration used when reading, a
 * modified flag and an edit version counter, together with listener notification. Bean-style
 * property changes go through a PropertyChangeSupport created on first use. Game pre-change,
 * change, tree-change and stop-edit listeners share one EventMulticaster and are called by the
 * fire methods. Listeners are not serialized: the multicaster is rebuilt in readObject, and the
 * version counter starts again at zero.
 */
package net.alromex.sgf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import net.alromex.util.EventMulticaster;

class GameBase implements GameConf, Serializable {

	public static final String PROPERTY_MODIFIED = "modified";

	/**
	 * Board width and height, fixed at construction.
	 */
	private final int sx;
	private final int sy;

	private SGFConfig readConfig;

	private boolean fieldModified = false;

	/**
	 * Counter bumped by nextVersion; because it is transient, it is 0 again after deserialization.
	 */
	private transient int fieldVersion = 0;

	private transient EventMulticaster listenerList = new EventMulticaster();

	private transient PropertyChangeSupport propertyChange;

	public GameBase(int x, int y) {
		sx = x;
		sy = y;
	}

	public int getXSize() {
		return sx;
	}

	public int getYSize() {
		return sy;
	}

	public SGFConfig getReadConfig() {
		return readConfig;
	}

	protected void setReadConfig(SGFConfig config) {
		readConfig = config;
	}

	public int getVersion() {
		return fieldVersion;
	}

	public void nextVersion() {
		fieldVersion++;
	}

	public boolean isModified() {
		return fieldModified;
	}

	/**
	 * Fires PROPERTY_MODIFIED with the old and new values. PropertyChangeSupport skips the event
	 * when they are equal, so setting the same value twice notifies only once.
	 */
	public void setModified(boolean modified) {
		boolean oldValue = fieldModified;
		fieldModified = modified;
		firePropertyChange(PROPERTY_MODIFIED, Boolean.valueOf(oldValue),
				Boolean.valueOf(modified));
	}

	/**
	 * Field initializers do not run during deserialization, so without this the transient
	 * multicaster would be null. Listeners registered before serialization are not restored.
	 */
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listenerList = new EventMulticaster();
	}

	/**
	 * Created lazily, which also covers a deserialized object whose transient field is null.
	 */
	protected PropertyChangeSupport getPropertyChange() {
		if (propertyChange == null) {
			propertyChange = new PropertyChangeSupport(this);
		}
		return propertyChange;
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		getPropertyChange().removePropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(
			String propertyName, PropertyChangeListener listener) {
		getPropertyChange().removePropertyChangeListener(propertyName, listener);
	}

	public synchronized boolean hasListeners(String propertyName) {
		return getPropertyChange().hasListeners(propertyName);
	}

	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(listener);
	}

	public synchronized void addPropertyChangeListener(
			String propertyName, PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(propertyName, listener);
	}

	public void firePropertyChange(PropertyChangeEvent evt) {
		getPropertyChange().firePropertyChange(evt);
	}

	public void firePropertyChange(String propertyName, int oldValue,
			int newValue) {
		getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue) {
		getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
	}

	public void addGamePreChangeListener(GamePreChangeListener listener) {
		listenerList.add(GamePreChangeListener.class, listener);
	}

	public void removeGamePreChangeListener(GamePreChangeListener listener) {
		listenerList.remove(GamePreChangeListener.class, listener);
	}

	public void addGameChangeListener(GameChangeListener listener) {
		listenerList.add(GameChangeListener.class, listener);
	}

	public void removeGameChangeListener(GameChangeListener listener) {
		listenerList.remove(GameChangeListener.class, listener);
	}

	public void addGameTreeChangeListener(GameTreeChangeListener listener) {
		listenerList.add(GameTreeChangeListener.class, listener);
	}

	public void removeGameTreeChangeListener(GameTreeChangeListener listener) {
		listenerList.remove(GameTreeChangeListener.class, listener);
	}

	public void addStopEditListener(StopEditListener listener) {
		listenerList.add(StopEditListener.class, listener);
	}

	public void removeStopEditListener(StopEditListener listener) {
		listenerList.remove(StopEditListener.class, listener);
	}

	/**
	 * Walks the listeners from the highest index down. getIfType yields null for entries of other
	 * listener types, and those are skipped. The other fire methods follow the same pattern.
	 */
	protected void fireGamePreModification(GamePreChangeEvent event) {
		for (int i = listenerList.getListenerCount() - 1; i >= 0; i--) {
			GamePreChangeListener listener = listenerList
					.getIfType(i, GamePreChangeListener.class);
			if (listener != null) {
				listener.gamePreModification(event);
			}
		}
	}

	protected void fireStopEditEvent(StopEditEvent event) {
		for (int i = listenerList.getListenerCount() - 1; i >= 0; i--) {
			StopEditListener listener = listenerList.getIfType(i,
					StopEditListener.class);
			if (listener != null) {
				listener.editingStopped(event);
			}
		}
	}

	protected void fireGameChanged(GameChangeEvent event) {
		for (int i = listenerList.getListenerCount() - 1; i >= 0; i--) {
			GameChangeListener listener = listenerList.getIfType(i,
					GameChangeListener.class);
			if (listener != null) {
				listener.gameModified(event);
			}
		}
	}

	protected void fireGameTreeChanged(GameTreeChangeEvent event) {
		for (int i = listenerList.getListenerCount() - 1; i >= 0; i--) {
			GameTreeChangeListener listener = listenerList.getIfType(i,
					GameTreeChangeListener.class);
			if (listener != null) {
				listener.gameTreeModified(event);
			}
		}
	}

}
