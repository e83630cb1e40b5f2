/*
 * Keeps selection state over a set of measurement IDs given at construction: a selected subset,
 * one active ID and the ID that was active before it. Each mutator takes the write lock, filters
 * or rejects IDs outside the registered set, updates state, and then notifies
 * MeasurementSelectionListener instances synchronously while still holding the lock. Queries take
 * the read lock. Listener registration is guarded separately by synchronizing on listenerList. The
 * active ID is independent of the selection and is not checked against the registered IDs. After
 * dispose the registered set is empty, so later selection calls select nothing.
 */
package jp.elvera.framework.event;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class MeasurementSelectionModel {
    static final Logger LOGGER = Logger.getLogger(MeasurementSelectionModel.class.getName());

    /**
     * Listener registry. Its own monitor, not the read/write lock, guards adding, removing and
     * notifying.
     */
    EventListenerList listenerList;

    /**
     * Registered IDs. No method here adds to this set after construction, and dispose empties it.
     */
    Set measurementIds;

    /**
     * Currently selected IDs. Each mutator changes this same set in place and admits only IDs
     * found in measurementIds.
     */
    Set selected;

    /**
     * Active ID or null. setActiveMeasurementID sets it freely, with no registration check.
     */
    String activeMeasurementId;

    /**
     * Value activeMeasurementId held before its latest change; null until the first change.
     */
    String preActiveMeasurementId;

    /**
     * Reentrant, so a thread holding the write lock can also take the read lock. Listeners fired
     * from a mutator can therefore call the query methods on the same thread, while other threads
     * wait until the mutator finishes.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private final Lock readLock = lock.readLock();

    private final Lock writeLock = lock.writeLock();

    /*
     * 等価比較用の補助オブジェクトです。
     */
    private final transient Object helper = new Object() {
        // Equal to itself and to any other instance of this same anonymous class; hashCode returns
        // a constant 0 to stay consistent with that.
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (null == obj) {
                return false;
            }
            return getClass() == obj.getClass();
        }

        public int hashCode() {
            return 0;
        }
    };

    /**
     * 指定した計測項目に対するモデルを構築します。
     *
     * @param measurementIds
     *            計測項目IDの配列。
     * @throws IllegalArgumentException
     *             <ul>
     *             <li><code>measurementIDs</code>がnullである場合</li>
     *             <li><code>measurementIDs</code>がnullのIDを含む場合</li>
     *             </ul>
     */
    public MeasurementSelectionModel(String[] measurementIds) {
        Validate.notNull(measurementIds, "measurementIDs is null");
        Validate.noNullElements(measurementIds, "measurementIDs contains null string.");
        this.listenerList = new EventListenerList();
        // Duplicates collapse in the HashSet. Example: {"a","a","b"} registers two IDs, so size()
        // returns 2.
        this.measurementIds = new HashSet();
        this.selected = new HashSet();
        for (String measurementId : measurementIds) {
            this.measurementIds.add(measurementId);
        }
    }

    /**
     * 指定した計測項目に対するモデルを構築します。
     *
     * @param c
     *            計測項目IDの{@link Collection}。
     * @throws IllegalArgumentException
     *             <ul>
     *             <li><code>c</code>がnullである場合</li>
     *             <li><code>c</code>がnullのIDを含む場合</li>
     *             </ul>
     */
    public MeasurementSelectionModel(Collection c) {
        Validate.notNull(c, "c is null");
        Validate.noNullElements(c, "c continas null string.");
        this.listenerList = new EventListenerList();
        this.measurementIds = new HashSet();
        this.selected = new HashSet();
        // Copies the elements, so later changes to c do not alter the registered set; duplicates
        // collapse as in the array constructor.
        this.measurementIds.addAll(c);
    }

    /**
     * {@link MeasurementSelectionListener}をモデルに登録します。
     *
     * @param li
     *            登録する{@link MeasurementSelectionListener}
     */
    public void addMeasurementSelectionListener(MeasurementSelectionListener li) {
        synchronized (listenerList) {
            // Checked under the same monitor, which Java lets the thread re-enter. A listener
            // already registered is not added twice.
            if (hasMeasurementSelectionListener(li)) {
                return;
            }
            listenerList.add(MeasurementSelectionListener.class, li);
        }
    }

    /**
     * 登録された{@link MeasurementSelectionListener}をモデルから削除します。
     *
     * @param li
     *            削除する{@link MeasurementSelectionListener}
     * @see #addMeasurementSelectionListener(MeasurementSelectionListener)
     */
    public void removeMeasurementSelectionListener(MeasurementSelectionListener li) {
        synchronized (listenerList) {
            // EventListenerList.remove matches the listener by identity and ignores a listener
            // that is not registered.
            listenerList.remove(MeasurementSelectionListener.class, li);
        }
    }

    /**
     * このモデルに登録されたすべての{@link MeasurementSelectionListener}を返します。
     *
     * @return このモデルに登録されたすべての{@link MeasurementSelectionListener}の配列。
     */
    public MeasurementSelectionListener[] getMeasurementSelectionListeners() {
        synchronized (listenerList) {
            // Returns a new array, so callers can iterate it while removing listeners, as dispose
            // does.
            return listenerList.getListeners(MeasurementSelectionListener.class);
        }
    }

    /**
     * 指定された{@link MeasurementSelectionListener}が登録されているかを返します。
     *
     * @param listener
     *            リスナー
     * @return このモデルにリスナーが登録されている場合のみtrue、そうでなければfalse
     */
    public boolean hasMeasurementSelectionListener(MeasurementSelectionListener listener) {
        synchronized (listenerList) {
            Object[] list = listenerList.getListenerList();
            // getListenerList holds pairs as [type, listener, type, listener, ...]. Stepping back
            // by two from length - 2 visits each pair, from the most recently added to the first.
            for (int i = list.length - 2; 0 <= i; i -= 2) {
                if (list[i] == MeasurementSelectionListener.class && list[i + 1] == listener) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * {@link MeasurementSelectionEvent}を、登録されているすべての{@link MeasurementSelectionListener}に通知します。
     *
     * @param e
     *            通知する{@link MeasurementSelectionEvent}オブジェクト
     */
    protected void fireSelectionChanged(MeasurementSelectionEvent e) {
        // Runs on the caller's thread while holding this monitor and, when called from a mutator,
        // the write lock. A slow listener therefore delays every other thread using the model.
        synchronized (listenerList) {
            Object[] list = listenerList.getListenerList();
            MeasurementSelectionEvent event = null;
            // Listeners are called in reverse order of registration. Example: registering A and
            // then B calls B.selectionChanged before A.selectionChanged.
            for (int i = list.length - 2; 0 <= i; i -= 2) {
                if (list[i] == MeasurementSelectionListener.class) {
                    // One event is created lazily with e's source and shared by all listeners.
                    // With no listeners none is created, and e itself is never passed on.
                    if (event == null) {
                        event = new MeasurementSelectionEvent(e.getSource());
                    }
                    ((MeasurementSelectionListener) list[i + 1]).selectionChanged(event);
                }
            }
        }
    }

    /**
     * {@link MeasurementSelectionEvent}を、登録されているすべての{@link MeasurementSelectionListener}に通知します。
     *
     * @param e
     *            通知する{@link MeasurementSelectionEvent}
     */
    protected void fireActiveChanged(MeasurementSelectionEvent e) {
        synchronized (listenerList) {
            Object[] list = listenerList.getListenerList();
            MeasurementSelectionEvent event = null;
            // Same reverse-order walk and shared, lazily created event as fireSelectionChanged,
            // but calls activeChanged.
            for (int i = list.length - 2; 0 <= i; i -= 2) {
                if (list[i] == MeasurementSelectionListener.class) {
                    if (event == null) {
                        event = new MeasurementSelectionEvent(e.getSource());
                    }
                    ((MeasurementSelectionListener) list[i + 1]).activeChanged(event);
                }
            }
        }
    }

    /**
     * 指定された計測項目が選択されているかを返します。
     *
     * @param measurementId
     *            計測項目に対応するID。
     * @return 計測項目が選択されていれば<code>true</code>。選択されていない場合や<code>measurementID</code>がnullの場合は<code>false</code>
     */
    public boolean isSelected(String measurementId) {
        readLock.lock();
        try {
            // A null ID short-circuits to false without touching the set.
            return null == measurementId ? false : selected.contains(measurementId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 指定された計測項目がアクティブであるかを返します。
     *
     * @param measurementId
     *            計測項目に対応するID。
     * @return 計測項目がアクティブであれば<code>true</code>。アクティブでなければ<code>false</code>
     */
    // pre: なし
    // post _ret = measurementID.equals(getActiveMeasurementID())
    public boolean isActive(String measurementId) {
        // Reads under the read lock. StringUtils.equals treats two nulls as equal, so passing null
        // returns true while nothing is active.
        readLock.lock();
        try {
            return StringUtils.equals(this.activeMeasurementId, measurementId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * このモデルに登録されている計測項目数を返します。
     *
     * @return このモデルに登録されている計測項目数。
     */
    // pre: なし
    // post _ret >= 0
    public int size() {
        readLock.lock();
        try {
            // Counts registered IDs, not selected ones; duplicates given to the constructor count
            // once.
            return measurementIds.size();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * このモデルで選択された計測項目数を返します。
     *
     * @return このモデルで選択された計測項目数。
     */
    // pre: なし
    // post _ret >= 0
    public int getSelectedCount() {
        readLock.lock();
        try {
            return selected.size();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * このモデルで選択された計測項目が空であるかを返します。
     *
     * @return このモデルで選択された計測項目が空であれば<code>true</code>。 そうでなければ<code>false</code>
     */
    // pre: なし
    // post _ret = selected.isEmpty()
    public boolean isSelectionEmpty() {
        readLock.lock();
        try {
            return selected.isEmpty();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 選択された計測項目の読み取り用コレクションを返します。
     *
     * @return 選択された計測項目の読み取り用コレクション。
     */
    // pre: なし
    // post _ret.size() = getSelectedCount()
    public Collection<String> getSelection() {
        readLock.lock();
        try {
            // The view wraps the selection set, which every mutator changes in place, so changes
            // show through a view taken earlier. Reads through the view happen outside the lock.
            return Collections.unmodifiableCollection(this.selected);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべて選択から外されます。 また、登録されていない計測項目に対するIDの場合は、何もせずに終了します。
     *
     * @param measurementId
     *            選択された計測項目に対応するID。
     * @throws IllegalArgumentException
     *             <code>measurementID</code>がnullである場合
     */
    public void setSelection(String measurementId) {
        writeLock.lock();
        try {
            // Throws inside the try, so the finally still releases the write lock.
            Validate.notNull(measurementId, "measurementID is null");
            // An unregistered ID leaves the selection unchanged and fires nothing.
            if (!this.measurementIds.contains(measurementId)) {
                return;
            }
            this.selected.clear();
            this.selected.add(measurementId);
            // Fires for every registered ID, even when the selection already consisted of exactly
            // this ID.
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべての選択から外されることで自動的にクリアされます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param measurementIDs
     *            選択された計測項目に対応するIDの配列。
     * @throws IllegalArgumentException
     *             <code>measurementIDs</code>がnullである場合
     */
    public void setSelection(String[] measurementIDs) {
        writeLock.lock();
        try {
            Validate.notNull(measurementIDs, "measurementIDs is null");
            // Filtering into a new set first drops unregistered entries, null entries and
            // duplicates. Example: with registered {a,b,c} and selected {a}, input [b,x,b] leaves
            // selected as {b}.
            Set set = new HashSet();
            for (String measurementId : measurementIDs) {
                if (this.measurementIds.contains(measurementId)) {
                    set.add(measurementId);
                }
            }
            // The existing set is refilled in place; see getSelection for how earlier views are
            // affected.
            this.selected.clear();
            this.selected.addAll(set);
            // Fires unconditionally: also when nothing changed, or when the input held no
            // registered ID and the selection becomes empty.
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべての選択から外されることで自動的にクリアされます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param c
     *            選択された計測項目に対応するIDのコレクション。
     * @throws IllegalArgumentException
     *             <code>c</code>がnullである場合
     */
    public void setSelection(Collection c) {
        Validate.notNull(c, "c is null");
        // The array conversion throws ArrayStoreException if c holds a non-String. The null check
        // here runs without the lock; the delegated call takes it.
        setSelection(((String[]) c.toArray(new String[0])));
    }

    /**
     * 指定した計測項目を選択に追加します。このモデルが既に選択状態にある計測項目は、選択状態のまま保持されます。 また、登録されていない計測項目に対するIDの場合や、選択されている計測項目に<code>measurementID</code>が含まれている場合は、何もせずに終了します。
     *
     * @param measurementId
     *            選択に追加される計測項目に対応するID。
     * @throws IllegalArgumentException
     *             <code>measurementID</code>がnullである場合
     */
    public void addSelection(String measurementId) {
        writeLock.lock();
        try {
            Validate.notNull(measurementId, "measurementID is null");
            // Returns silently for an unregistered ID and for one already selected, so no event
            // fires in either case.
            if (!this.measurementIds.contains(measurementId)) {
                return;
            }
            if (this.selected.contains(measurementId)) {
                return;
            }
            this.selected.add(measurementId);
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択に追加します。このモデルが既に選択状態にある計測項目は、選択状態のまま保持されます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param measurementIDs
     *            選択に追加される計測項目に対応するIDの配列。
     * @throws IllegalArgumentException
     *             measurementIDsがnullである場合
     */
    public void addSelection(String[] measurementIDs) {
        writeLock.lock();
        try {
            Validate.notNull(measurementIDs, "measurementIDs is null");
            Set set = new HashSet();
            for (String measurementId : measurementIDs) {
                if (this.measurementIds.contains(measurementId)) {
                    set.add(measurementId);
                }
            }
            // addAll only grows the set, so a changed size means at least one new ID. Example:
            // with selected {a}, input [a,b,x] gives {a,b}, the size goes from 1 to 2 and one
            // event fires; input [a] leaves the size at 1 and fires nothing.
            int size = this.selected.size();
            this.selected.addAll(set);
            if (size != selected.size()) {
                fireSelectionChanged(new MeasurementSelectionEvent(this));
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択に追加します。このモデルが既に選択状態にある計測項目は、選択状態のまま保持されます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param c
     *            選択に追加される計測項目に対応するIDのコレクション。
     * @throws IllegalArgumentException
     *             <code>c</code>がnullである場合
     */
    // pre: cが非nullである
    public void addSelection(Collection c) {
        Validate.notNull(c, "c is null");
        // Same conversion as setSelection(Collection), ending in the array overload's filter and
        // size check.
        addSelection(((String[]) c.toArray(new String[0])));
    }

    /**
     * 選択された中から指定した計測項目を選択から外します。 選択に含まれていない場合は何もせず終了します。
     *
     * @param measurementId
     *            選択に対して解除される計測項目に対応するID。
     * @throws IllegalArgumentException
     *             <ul>
     *             <li><code>measurementID</code>がnullである場合</li>
     *             <li><code>measurementID</code>がこのモデルに登録されていない場合</li>
     *             </ul>
     */
    public void removeSelection(String measurementId) {
        writeLock.lock();
        try {
            Validate.notNull(measurementId, "measurementID is null");
            // Unlike the other single-ID mutators, this throws for an unregistered ID instead of
            // ignoring it. After dispose, it throws for every ID.
            Validate.isTrue(this.measurementIds.contains(measurementId),
                    "measurementID is not contained in this model");
            // A registered but unselected ID returns without an event.
            if (!this.selected.contains(measurementId)) {
                return;
            }
            this.selected.remove(measurementId);
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択から外します。 このモデルが登録していない計測項目に対するIDである場合は、それを無視します。
     *
     * @param measurementIDs
     *            選択に対して解除される計測項目に対応するIDの配列。
     * @throws IllegalArgumentException
     *             <code>measurementIDs</code>がnullである場合
     */
    // pre: measurementIDs が非nullである
    public void removeSelection(String[] measurementIDs) {
        writeLock.lock();
        try {
            Validate.notNull(measurementIDs, "measurementIDs is null");
            Set set = new HashSet();
            for (String measurementId : measurementIDs) {
                if (this.measurementIds.contains(measurementId)) {
                    set.add(measurementId);
                }
            }
            // removeAll only shrinks the set, so a smaller size means something was deselected.
            // Example: with selected {a,b}, input [b,c] leaves {a}, the size goes from 2 to 1 and
            // one event fires; input [c] fires nothing.
            int size = this.selected.size();
            this.selected.removeAll(set);
            if (size != selected.size()) {
                fireSelectionChanged(new MeasurementSelectionEvent(this));
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択から外します。 このモデルが登録していない計測項目に対するIDである場合は、それを無視します。
     *
     * @param c
     *            選択に対して解除される計測項目に対応するIDのコレクション。
     * @throws IllegalArgumentException
     *             <code>c</code>がnullである場合
     */
    // pre: cが非nullである
    public void removeSelection(Collection c) {
        Validate.notNull(c, "c is null");
        // Converted to an array and handed to the array overload, which takes the lock.
        removeSelection(((String[]) c.toArray(new String[0])));
    }

    /**
     * すべての選択対象の選択を外します。選択が空の場合は何もせずに終了します。
     */
    public void clearSelection() {
        writeLock.lock();
        try {
            // An already empty selection fires no event, which also keeps dispose from notifying
            // when nothing is selected.
            if (this.selected.isEmpty()) {
                return;
            }
            this.selected.clear();
            fireSelectionChanged(new MeasurementSelectionEvent(this));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべて選択から外されます。 また、登録されていない計測項目に対するIDの場合は、何もせずに終了します。
     *
     * @param measurementId
     *            選択された計測項目に対応するID。
     * @throws IllegalArgumentException
     *             <code>measurementID</code>がnullである場合
     * @see #setSelection(String)
     */
    public void replaceSelection(String measurementId) {
        // Every replaceSelection and select overload forwards to the matching setSelection with no
        // logic of its own, including the event fired when the selection is unchanged.
        setSelection(measurementId);
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべての選択から外されることで自動的にクリアされます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param measurementIDs
     *            選択された計測項目に対応するIDの配列。
     * @throws IllegalArgumentException
     *             <code>measurementIDs</code>がnullである場合
     * @see #setSelection(String[])
     */
    public void replaceSelection(String[] measurementIDs) {
        setSelection(measurementIDs);
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべての選択から外されることで自動的にクリアされます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param c
     *            選択された計測項目に対応するIDのコレクション。
     * @throws IllegalArgumentException
     *             <code>c</code>がnullである場合
     * @see #setSelection(Collection)
     */
    public void replaceSelection(Collection c) {
        setSelection(c);
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべての選択から外されることで自動的にクリアされます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param c
     *            選択された計測項目に対応するIDのコレクション。
     * @throws IllegalArgumentException
     *             <code>c</code>がnullである場合
     * @see #setSelection(Collection)
     */
    public void select(Collection c) {
        setSelection(c);
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべて選択から外されます。 また、登録されていない計測項目に対するIDの場合は、何もせずに終了します。
     *
     * @param measurementId
     *            選択される計測項目に対応するID。
     * @throws IllegalArgumentException
     *             <code>measurementID</code>がnullである場合
     * @see #setSelection(String)
     */
    public void select(String measurementId) {
        setSelection(measurementId);
    }

    /**
     * 指定した計測項目を選択します。このモデルが既に選択状態にある計測項目がある場合、それらはすべての選択から外されることで自動的にクリアされます。 また、登録されていない計測項目に対するIDが含まれていた場合は、それを無視します。
     *
     * @param measurementIDs
     *            選択される計測項目に対応するIDの配列。
     * @throws IllegalArgumentException
     *             <code>measurementIDs</code>がnullである場合
     * @see #setSelection(String[])
     */
    public void select(String[] measurementIDs) {
        setSelection(measurementIDs);
    }

    /**
     * アクティブ状態にある計測項目に対応するIDを返します。 また、アクティブ状態にない場合は、<code>null</code>が返ります。
     *
     * @return アクティブ状態にある計測項目に対応するID
     */
    public String getActiveMeasurementID() {
        readLock.lock();
        try {
            return this.activeMeasurementId;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 指定した計測項目をアクティブ状態にします。 現在のアクティブな計測項目と異なる場合のみ、変更を通知します。
     *
     * @param measurementId
     *            アクティブ状態にする計測項目に対応するID。
     */
    public void setActiveMeasurementID(String measurementId) {
        writeLock.lock();
        try {
            // StringUtils.equals is null-safe, so null is accepted and clears the active ID.
            // Example: with active a, setting b gives pre a, active b and an event; setting b
            // again does nothing; setting null then gives pre b, active null and an event.
            if (!StringUtils.equals(measurementId, this.activeMeasurementId)) {
                // The old value is recorded before the overwrite, and getPreActiveMeasurementID
                // returns it.
                this.preActiveMeasurementId = this.activeMeasurementId;
                this.activeMeasurementId = measurementId;
                fireActiveChanged(new MeasurementSelectionEvent(this));
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * アクティブ状態になっていた計測項目に対応するIDを返します。 また、まだ一度もアクティブ状態にしたことがない場合は、<code>null</code>が返ります。
     *
     * @return アクティブ状態になっていた計測項目に対応するID
     */
    public String getPreActiveMeasurementID() {
        readLock.lock();
        try {
            return this.preActiveMeasurementId;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * アクティブ状態の計測項目を解除します。
     */
    public void unsetActiveMeasurementID() {
        writeLock.lock();
        try {
            // Runs unconditionally, unlike setActiveMeasurementID(null): each call fires
            // activeChanged and shifts the previous value. Example: with active a, the first call
            // gives pre a and active null; a second call gives pre null and fires again.
            this.preActiveMeasurementId = this.activeMeasurementId;
            this.activeMeasurementId = null;
            fireActiveChanged(new MeasurementSelectionEvent(this));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 計測項目の選択モデルを破棄します。
     *
     * 選択をクリアし、登録されたすべてのリスナーと計測項目の集合を削除します。
     */
    public void dispose() {
        writeLock.lock();
        try {
            // The write lock is already held, and because it is reentrant, clearSelection can take
            // it again. A non-empty selection therefore sends one last selectionChanged to the
            // listeners before they are removed.
            clearSelection();
            // A fresh array, so removing listeners while looping over it does not disturb the
            // loop.
            MeasurementSelectionListener[] measurementSelectionListeners = getMeasurementSelectionListeners();
            for (MeasurementSelectionListener listener : measurementSelectionListeners) {
                removeMeasurementSelectionListener(listener);
            }
            // With no registered IDs left, later setSelection and addSelection calls ignore every
            // ID, and removeSelection(String) throws. The active and previous active IDs are left
            // as they were.
            measurementIds.clear();
        } finally {
            writeLock.unlock();
        }
    }
}
