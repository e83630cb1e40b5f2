/*
 * Holds a dataset's sample groups and parameters and sorts the groups into buckets by parameter
 * value. Sample groups sit in a duplicate-rejecting wrapper around an inner list that points each
 * group back at this dataset when it is added and clears that link when it is removed, so edits
 * made through the live list from getSampleGroupList keep the links in step.
 * splitSampleGroupListByParameters walks the parameters in list order and replaces every current
 * bucket with the buckets splitSampleGroupsByParameter makes from it, so each later parameter
 * subdivides the results of the earlier ones. The interface methods that return arrays copy these
 * lists, and equality and hash codes rest on the ID plus the group and parameter arrays.
 */
package jp.elvera.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jp.elvera.framework.model.AbstractSeriesElement;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;

import org.apache.commons.collections4.list.SetUniqueList;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Sample groups and parameters are held in final lists created once in the main constructor, so
 * callers change them in place rather than replacing them; identity for equals and hashCode is the
 * ID plus the ordered contents of both lists, while the name is ignored.
 */
public class DatasetImpl extends AbstractSeriesElement implements IDataset {
    /** ロガー */
    private static final Logger LOGGER = Logger.getLogger(DatasetImpl.class.getName());

    /** サンプルグループ（サブグループ）リスト */
    private final List<SampleGroupImpl> sampleGroupList;

    /** パラメータリスト */
    private final List<ParameterImpl> parameterList;

    /** finalization guardian */
    private final transient Object finalizerGuardian = new Object() {
        // Runs when the guardian object is finalized, which can only happen once the dataset
        // holding it is unreachable; clearing the sample group list goes through the inner list's
        // clear, so every group still held has its dataset link set to null before the list
        // empties.
        protected void finalize() throws Throwable {
            LOGGER.finest(getNameForLog() + " is going to be finalized.");

            sampleGroupList.clear();
            parameterList.clear();
            super.finalize();
        }
    };

    /**
     * コンストラクタ
     * @param ID
     * @param name
     */
    public DatasetImpl(final String ID, final String name) {
        super();

        // The sample group list is a SampleGroupList inside a SetUniqueList: the wrapper keeps a
        // group from being added twice, and whatever it passes down reaches the inner overrides
        // that set or clear each group's dataset link.
        this.sampleGroupList = SetUniqueList.setUniqueList(new SampleGroupList());
        // Parameters get the same duplicate rejection but no back-link handling; callers such as
        // main set each parameter's dataset themselves.
        this.parameterList = SetUniqueList.setUniqueList(new ArrayList<>());

        // ID and name may be null, as the shorter constructors pass null through.
        setID(ID);
        setName(name);
    }

    /**
     * コンストラクタ
     * @param ID
     */
    public DatasetImpl(final String ID) {
        this(ID, null);
    }

    /**
     * コンストラクタ
     */
    public DatasetImpl() {
        this(null);
    }

    /*
     * (非 Javadoc)
     * @see jp.elvera.framework.model.IDataset#getSampleGroups()
     */
    @Override
    public ISampleGroup[] getSampleGroups() {
        // Returns a snapshot array in list order; later edits to the list do not change it.
        return sampleGroupList.toArray(new ISampleGroup[sampleGroupList.size()]);
    }

    /*
     * (非 Javadoc)
     * @see jp.elvera.framework.model.IDataset#getSampleGroup(java.lang.String)
     */
    @Override
    public SampleGroupImpl getSampleGroup(final String sampleGroupID) {
        // StringUtils.equals treats two nulls as equal, so a null ID matches a group whose ID is
        // null; null is returned when no group matches.
        return sampleGroupList.stream().filter(sg -> StringUtils.equals(sg.getID(), sampleGroupID)).findAny()
                .orElse(null);
    }

    /**
     * サンプルグループ（サブグループ）リストを返します。
     * @return サンプルグループ（サブグループ）リスト
     */
    public List<SampleGroupImpl> getSampleGroupList() {
        // Returns the live list, not a copy: adds and removes through it update each group's
        // dataset link and are subject to the duplicate check.
        return sampleGroupList;
    }

    /**
     * サンプルグループ（サブグループ）リストを返します。
     * @return サンプルグループ（サブグループ）リスト
     */
    public List<ISampleGroup> getSampleGroupList(final ParameterImpl parameter, final IParameterValue value) {
        // value must not be null, since equals is called on it; groups whose value for the
        // parameter is null never match. The result is a new list, so changing it leaves the
        // dataset untouched.
        return sampleGroupList.stream()
                .filter(sg -> value.equals(sg.getParameterValue(parameter)))
                .collect(Collectors.toList());
    }

    /**
     * パラメータリストを返します。
     * @return パラメータリスト
     */
    public List<ParameterImpl> getParameterList() {
        // Live list of parameters; its order is the order in which
        // splitSampleGroupListByParameters applies them.
        return parameterList;
    }

    /**
     * サンプルリストを返します。
     * @return サンプルリスト
     */
    public List<ISample> getSampleList() {
        // Concatenates each group's samples in group order without removing repeats, so a sample
        // held by two groups appears twice.
        final List<ISample> sampleList = new ArrayList<>();
        for (final ISampleGroup sg : sampleGroupList) {
            Collections.addAll(sampleList, sg.getSamples());
        }
        return sampleList;
    }

    /*
     * 表示・分割対象のパラメータであれば、可視のパラメータ値ごとにサンプルグループを分割します。
     */
    private List<List<SampleGroupImpl>> splitSampleGroupsByParameter(
            final List<SampleGroupImpl> sampleGroupList, final ParameterImpl parameter) {
        // Only parameters registered in this dataset may be used; any other parameter throws
        // IllegalArgumentException.
        if (!this.parameterList.contains(parameter)) {
            throw new IllegalArgumentException();
        }

        final List<List<SampleGroupImpl>> listOfList = new ArrayList<>();
        // A parameter that is hidden or not separated does not split anything: the result is one
        // bucket holding the very list passed in, wrapped so that the outer list cannot be
        // changed.
        if (!parameter.isVisible() || !parameter.isSeparated()) {
            listOfList.add(sampleGroupList);
            return Collections.unmodifiableList(listOfList);
        }

        // パラメータ値ごとにサンプルグループを振り分け
        final List<? extends IParameterValue> valueList = parameter.getValueList();
        // Buckets follow the order of the parameter's value list. A group whose value is null,
        // hidden or not in that list lands in no bucket and drops out. Example: values A, B
        // (hidden) and C with groups g1=A, g2=B, g3=C and g4=null give [[g1], [g3]].
        for (final IParameterValue pv : valueList) {
            if (!pv.isVisible()) {
                continue;
            }

            final List<SampleGroupImpl> list = new ArrayList<>();
            for (final SampleGroupImpl sg : sampleGroupList) {
                final IParameterValue parameterValue = sg.getParameterValue(parameter);
                if (parameterValue != null && parameterValue.equals(pv)) {
                    list.add(sg);
                }
            }
            // Empty buckets are skipped, so an empty input list gives an empty result rather than
            // a list of empty buckets.
            if (!list.isEmpty()) {
                listOfList.add(list);
            }
        }

        // Unlike the early return above, this result list can be modified.
        return listOfList;
    }

    /**
     * Starts from a single bucket holding the live sample group list itself, so when no parameter
     * splits, the one bucket returned is that live list and changes to it change the dataset.
     */
    public List<List<SampleGroupImpl>> splitSampleGroupListByParameters() {
        final List<List<SampleGroupImpl>> listOfList = new ArrayList<>();
        listOfList.add(sampleGroupList);

        // Each parameter is applied to every bucket produced so far, so the result nests: with a
        // first parameter of 2 visible values and a second of 4, each of the 2 buckets splits into
        // up to 4, giving up to 8 buckets ordered by the first parameter's values, then by the
        // second's.
        for (final ParameterImpl parameter : parameterList) {
            final ListIterator<List<SampleGroupImpl>> e = listOfList.listIterator();
            while (e.hasNext()) {
                final List<SampleGroupImpl> sgl = e.next();
                final List<List<SampleGroupImpl>> split = splitSampleGroupsByParameter(sgl, parameter);
                // Removing the current bucket and inserting its parts through the iterator places
                // them before the cursor, so the next call to next returns the next original
                // bucket and the new parts are not split again by the same parameter. A bucket
                // whose groups all drop out yields no parts and simply disappears.
                e.remove();
                split.forEach(e::add);
            }
        }

        return listOfList;
    }



    /**
     * サンプルグループリスト
     * @see java.util.ArrayList
     */
    private class SampleGroupList extends ArrayList<SampleGroupImpl> {
        /**
         * Keeps the dataset link of each held group in step: the insertion paths overridden here
         * point the group at the enclosing dataset and the removal paths clear it. add(e) sets the
         * link before inserting, so the group already refers to this dataset when it enters the
         * list.
         */
        @Override
        public boolean add(final SampleGroupImpl e) {
            e.setDataset(DatasetImpl.this);
            return super.add(e);
        }

        @Override
        public boolean remove(final Object o) {
            // The link is cleared only when an element was actually removed; a found element is
            // cast to SampleGroupImpl.
            final boolean contains = super.remove(o);

            if (contains) {
                ((SampleGroupImpl) o).setDataset(null);
            }

            return contains;
        }

        @Override
        public boolean addAll(final Collection<? extends SampleGroupImpl> c) {
            // Links are set only when the list changed, so an empty collection touches nothing.
            final boolean modified = super.addAll(c);

            if (modified) {
                for (final SampleGroupImpl sg : c) {
                    sg.setDataset(DatasetImpl.this);
                }
            }

            return modified;
        }

        @Override
        public boolean addAll(final int index, final Collection<? extends SampleGroupImpl> c) {
            // Same rule as the addAll above, for insertion at an index.
            final boolean modified = super.addAll(index, c);

            if (modified) {
                for (final SampleGroupImpl sg : c) {
                    sg.setDataset(DatasetImpl.this);
                }
            }

            return modified;
        }

        @Override
        public boolean removeAll(final Collection<?> c) {
            boolean modified = false;

            // Iterating by hand instead of calling the superclass lets each removed group be
            // unlinked before it leaves; membership is decided by c.contains, so c's equality
            // rules apply.
            final Iterator<SampleGroupImpl> e = iterator();
            while (e.hasNext()) {
                final SampleGroupImpl sg = e.next();
                if (c.contains(sg)) {
                    sg.setDataset(null);
                    e.remove();
                    modified = true;
                }
            }

            return modified;
        }

        @Override
        public boolean retainAll(final Collection<?> c) {
            boolean modified = false;

            // Mirror of removeAll: groups missing from c are unlinked and removed, and the rest
            // stay as they are.
            final Iterator<SampleGroupImpl> e = iterator();
            while (e.hasNext()) {
                final SampleGroupImpl sg = e.next();
                if (!c.contains(sg)) {
                    sg.setDataset(null);
                    e.remove();
                    modified = true;
                }
            }

            return modified;
        }

        @Override
        public void clear() {
            // Unlinks every group before emptying, because after super.clear the groups can no
            // longer be reached from this list.
            for (final SampleGroupImpl sg : this) {
                sg.setDataset(null);
            }
            super.clear();
        }

        @Override
        public SampleGroupImpl set(final int index, final SampleGroupImpl element) {
            // The replaced group is unlinked before the new one is linked; when a group is set
            // over itself, this order leaves it linked.
            final SampleGroupImpl sg = super.set(index, element);
            if (sg != null) {
                sg.setDataset(null);
            }
            element.setDataset(DatasetImpl.this);
            return sg;
        }

        @Override
        public void add(final int index, final SampleGroupImpl element) {
            super.add(index, element);
            // Links only after inserting, so if the insert throws for a bad index the group is not
            // linked.
            element.setDataset(DatasetImpl.this);
        }

        @Override
        public SampleGroupImpl remove(final int index) {
            final SampleGroupImpl sg = super.remove(index);
            // The link is cleared only if no other copy of the group remains in the list.
            if (sg != null && !contains(sg)) {
                sg.setDataset(null);
            }
            return sg;
        }
    }

    /**
     * Builds a dataset in memory: a series, three parameters with 2, 4 and 24 values, eight sample
     * groups and 24 samples whose IDs are shared out three to a group. Nothing is printed or
     * returned.
     */
    public static void main(final String[] args) {
        final DatasetImpl dataset = new DatasetImpl("DS1", "dataset1");

        final SetupParameterImpl sp1 = new SetupParameterImpl("ID1", "treated");
        final SetupParameterImpl sp2 = new SetupParameterImpl("ID2", "time");
        final SetupParameterImpl sp3 = new SetupParameterImpl("ID3", "id");

        final SeriesImpl series = new SeriesImpl();
        series.setID("SE1");
        dataset.setSeries(series);

        // Each parameter takes the matching setup parameter's ID and is linked to the dataset
        // before it is registered in the parameter list.
        final ParameterImpl p1 = new ParameterImpl(sp1.getID(), true, true);
        final ParameterImpl p2 = new ParameterImpl(sp2.getID(), true, false);
        final ParameterImpl p3 = new ParameterImpl(sp3.getID(), false, false);
        p1.setDataset(dataset);
        p2.setDataset(dataset);
        p3.setDataset(dataset);
        dataset.getParameterList().add(p1);
        dataset.getParameterList().add(p2);
        dataset.getParameterList().add(p3);

        final List<ParameterValue> vList1 = p1.getValueList();
        final ParameterValue p1v1 = new ParameterValue(
                "ethanol", true, new Color(155, 235, 165), new Color(155, 235, 165));
        vList1.add(p1v1);
        final ParameterValue p1v2 = new ParameterValue(
                "dexamethasone", true, new Color(155, 235, 165), new Color(155, 235, 165));
        vList1.add(p1v2);
        final List<ParameterValue> vList2 = p2.getValueList();
        final ParameterValue p2v1 = new ParameterValue(
                0.5, true, new Color(255, 242, 247), new Color(255, 242, 247));
        vList2.add(p2v1);
        final ParameterValue p2v2 = new ParameterValue(
                2.0, true, new Color(255, 229, 239), new Color(255, 229, 239));
        vList2.add(p2v2);
        final ParameterValue p2v3 = new ParameterValue(
                4.0, true, new Color(255, 216, 231), new Color(255, 216, 231));
        vList2.add(p2v3);
        final ParameterValue p2v4 = new ParameterValue(
                24.0, true, new Color(255, 200, 200), new Color(255, 200, 200));
        vList2.add(p2v4);
        final List<ParameterValue> vList3 = p3.getValueList();
        final ParameterValue p3v01 = new ParameterValue(1, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v02 = new ParameterValue(2, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v03 = new ParameterValue(3, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v04 = new ParameterValue(4, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v05 = new ParameterValue(5, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v06 = new ParameterValue(6, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v07 = new ParameterValue(7, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v08 = new ParameterValue(8, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v09 = new ParameterValue(9, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v10 = new ParameterValue(10, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v11 = new ParameterValue(11, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v12 = new ParameterValue(12, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v13 = new ParameterValue(13, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v14 = new ParameterValue(14, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v15 = new ParameterValue(15, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v16 = new ParameterValue(16, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v17 = new ParameterValue(17, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v18 = new ParameterValue(18, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v19 = new ParameterValue(19, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v20 = new ParameterValue(20, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v21 = new ParameterValue(21, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v22 = new ParameterValue(22, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v23 = new ParameterValue(23, true, Color.WHITE, Color.WHITE);
        final ParameterValue p3v24 = new ParameterValue(24, true, Color.WHITE, Color.WHITE);
        vList3.add(p3v01);
        vList3.add(p3v02);
        vList3.add(p3v03);
        vList3.add(p3v04);
        vList3.add(p3v05);
        vList3.add(p3v06);
        vList3.add(p3v07);
        vList3.add(p3v08);
        vList3.add(p3v09);
        vList3.add(p3v10);
        vList3.add(p3v11);
        vList3.add(p3v12);
        vList3.add(p3v13);
        vList3.add(p3v14);
        vList3.add(p3v15);
        vList3.add(p3v16);
        vList3.add(p3v17);
        vList3.add(p3v18);
        vList3.add(p3v19);
        vList3.add(p3v20);
        vList3.add(p3v21);
        vList3.add(p3v22);
        vList3.add(p3v23);
        vList3.add(p3v24);

        // Groups are added through the live list, so each one gets its dataset link from the inner
        // list's add.
        final List<SampleGroupImpl> sgList = dataset.getSampleGroupList();
        final SampleGroupImpl sg1 = new SampleGroupImpl("SG1");
        final SampleGroupImpl sg2 = new SampleGroupImpl("SG2");
        final SampleGroupImpl sg3 = new SampleGroupImpl("SG3");
        final SampleGroupImpl sg4 = new SampleGroupImpl("SG4");
        final SampleGroupImpl sg5 = new SampleGroupImpl("SG5");
        final SampleGroupImpl sg6 = new SampleGroupImpl("SG6");
        final SampleGroupImpl sg7 = new SampleGroupImpl("SG7");
        final SampleGroupImpl sg8 = new SampleGroupImpl("SG8");
        sgList.add(sg1);
        sgList.add(sg2);
        sgList.add(sg3);
        sgList.add(sg4);
        sgList.add(sg5);
        sgList.add(sg6);
        sgList.add(sg7);
        sgList.add(sg8);

        final SampleImpl sm01 = new SampleImpl("SM13", "GSM109204-tbl-1.txt");
        final SampleImpl sm02 = new SampleImpl("SM14", "GSM109205-tbl-1.txt");
        final SampleImpl sm03 = new SampleImpl("SM15", "GSM109206-tbl-1.txt");
        final SampleImpl sm04 = new SampleImpl("SM16", "GSM109207-tbl-1.txt");
        final SampleImpl sm05 = new SampleImpl("SM17", "GSM109208-tbl-1.txt");
        final SampleImpl sm06 = new SampleImpl("SM18", "GSM109209-tbl-1.txt");
        final SampleImpl sm07 = new SampleImpl("SM19", "GSM109210-tbl-1.txt");
        final SampleImpl sm08 = new SampleImpl("SM20", "GSM109211-tbl-1.txt");
        final SampleImpl sm09 = new SampleImpl("SM21", "GSM109212-tbl-1.txt");
        final SampleImpl sm10 = new SampleImpl("SM22", "GSM109213-tbl-1.txt");
        final SampleImpl sm11 = new SampleImpl("SM23", "GSM109214-tbl-1.txt");
        final SampleImpl sm12 = new SampleImpl("SM24", "GSM109215-tbl-1.txt");
        final SampleImpl sm13 = new SampleImpl("SM25", "GSM109216-tbl-1.txt");
        final SampleImpl sm14 = new SampleImpl("SM26", "GSM109217-tbl-1.txt");
        final SampleImpl sm15 = new SampleImpl("SM27", "GSM109218-tbl-1.txt");
        final SampleImpl sm16 = new SampleImpl("SM28", "GSM109219-tbl-1.txt");
        final SampleImpl sm17 = new SampleImpl("SM29", "GSM109220-tbl-1.txt");
        final SampleImpl sm18 = new SampleImpl("SM30", "GSM109221-tbl-1.txt");
        final SampleImpl sm19 = new SampleImpl("SM31", "GSM109222-tbl-1.txt");
        final SampleImpl sm20 = new SampleImpl("SM32", "GSM109223-tbl-1.txt");
        final SampleImpl sm21 = new SampleImpl("SM33", "GSM109224-tbl-1.txt");
        final SampleImpl sm22 = new SampleImpl("SM34", "GSM109225-tbl-1.txt");
        final SampleImpl sm23 = new SampleImpl("SM35", "GSM109226-tbl-1.txt");
        final SampleImpl sm24 = new SampleImpl("SM36", "GSM109227-tbl-1.txt");

        // Groups hold sample IDs, not the sample objects; each group lists three consecutive
        // samples, so group 1 holds samples 1 to 3 and group 8 holds samples 22 to 24.
        final List<String> sg1IDList = new ArrayList<>();
        sg1IDList.add(sm01.getID());
        sg1IDList.add(sm02.getID());
        sg1IDList.add(sm03.getID());
        sg1.setSampleIDList(sg1IDList);
        final List<String> sg2IDList = new ArrayList<>();
        sg2IDList.add(sm04.getID());
        sg2IDList.add(sm05.getID());
        sg2IDList.add(sm06.getID());
        sg2.setSampleIDList(sg2IDList);
        final List<String> sg3IDList = new ArrayList<>();
        sg3IDList.add(sm07.getID());
        sg3IDList.add(sm08.getID());
        sg3IDList.add(sm09.getID());
        sg3.setSampleIDList(sg3IDList);
        final List<String> sg4IDList = new ArrayList<>();
        sg4IDList.add(sm10.getID());
        sg4IDList.add(sm11.getID());
        sg4IDList.add(sm12.getID());
        sg4.setSampleIDList(sg4IDList);
        final List<String> sg5IDList = new ArrayList<>();
        sg5IDList.add(sm13.getID());
        sg5IDList.add(sm14.getID());
        sg5IDList.add(sm15.getID());
        sg5.setSampleIDList(sg5IDList);
        final List<String> sg6IDList = new ArrayList<>();
        sg6IDList.add(sm16.getID());
        sg6IDList.add(sm17.getID());
        sg6IDList.add(sm18.getID());
        sg6.setSampleIDList(sg6IDList);
        final List<String> sg7IDList = new ArrayList<>();
        sg7IDList.add(sm19.getID());
        sg7IDList.add(sm20.getID());
        sg7IDList.add(sm21.getID());
        sg7.setSampleIDList(sg7IDList);
        final List<String> sg8IDList = new ArrayList<>();
        sg8IDList.add(sm22.getID());
        sg8IDList.add(sm23.getID());
        sg8IDList.add(sm24.getID());
        sg8.setSampleIDList(sg8IDList);

        // Each sample gets one value per setup parameter ID: samples 1 to 12 take the first value
        // of the first parameter and 13 to 24 the second, while for the second parameter blocks of
        // three cycle through its four values twice, so the three samples of each group share one
        // pair of values and no two groups share the same pair.
        sm01.setValue(sp1.getID(), p1v1);
        sm02.setValue(sp1.getID(), p1v1);
        sm03.setValue(sp1.getID(), p1v1);
        sm04.setValue(sp1.getID(), p1v1);
        sm05.setValue(sp1.getID(), p1v1);
        sm06.setValue(sp1.getID(), p1v1);
        sm07.setValue(sp1.getID(), p1v1);
        sm08.setValue(sp1.getID(), p1v1);
        sm09.setValue(sp1.getID(), p1v1);
        sm10.setValue(sp1.getID(), p1v1);
        sm11.setValue(sp1.getID(), p1v1);
        sm12.setValue(sp1.getID(), p1v1);
        sm13.setValue(sp1.getID(), p1v2);
        sm14.setValue(sp1.getID(), p1v2);
        sm15.setValue(sp1.getID(), p1v2);
        sm16.setValue(sp1.getID(), p1v2);
        sm17.setValue(sp1.getID(), p1v2);
        sm18.setValue(sp1.getID(), p1v2);
        sm19.setValue(sp1.getID(), p1v2);
        sm20.setValue(sp1.getID(), p1v2);
        sm21.setValue(sp1.getID(), p1v2);
        sm22.setValue(sp1.getID(), p1v2);
        sm23.setValue(sp1.getID(), p1v2);
        sm24.setValue(sp1.getID(), p1v2);
        sm01.setValue(sp2.getID(), p2v1);
        sm02.setValue(sp2.getID(), p2v1);
        sm03.setValue(sp2.getID(), p2v1);
        sm04.setValue(sp2.getID(), p2v2);
        sm05.setValue(sp2.getID(), p2v2);
        sm06.setValue(sp2.getID(), p2v2);
        sm07.setValue(sp2.getID(), p2v3);
        sm08.setValue(sp2.getID(), p2v3);
        sm09.setValue(sp2.getID(), p2v3);
        sm10.setValue(sp2.getID(), p2v4);
        sm11.setValue(sp2.getID(), p2v4);
        sm12.setValue(sp2.getID(), p2v4);
        sm13.setValue(sp2.getID(), p2v1);
        sm14.setValue(sp2.getID(), p2v1);
        sm15.setValue(sp2.getID(), p2v1);
        sm16.setValue(sp2.getID(), p2v2);
        sm17.setValue(sp2.getID(), p2v2);
        sm18.setValue(sp2.getID(), p2v2);
        sm19.setValue(sp2.getID(), p2v3);
        sm20.setValue(sp2.getID(), p2v3);
        sm21.setValue(sp2.getID(), p2v3);
        sm22.setValue(sp2.getID(), p2v4);
        sm23.setValue(sp2.getID(), p2v4);
        sm24.setValue(sp2.getID(), p2v4);
        // Each sample gets a different one of the 24 values of the third parameter, so no two
        // samples share a value there.
        sm01.setValue(sp3.getID(), p3v01);
        sm02.setValue(sp3.getID(), p3v09);
        sm03.setValue(sp3.getID(), p3v17);
        sm04.setValue(sp3.getID(), p3v03);
        sm05.setValue(sp3.getID(), p3v11);
        sm06.setValue(sp3.getID(), p3v19);
        sm07.setValue(sp3.getID(), p3v05);
        sm08.setValue(sp3.getID(), p3v13);
        sm09.setValue(sp3.getID(), p3v21);
        sm10.setValue(sp3.getID(), p3v07);
        sm11.setValue(sp3.getID(), p3v15);
        sm12.setValue(sp3.getID(), p3v23);
        sm13.setValue(sp3.getID(), p3v02);
        sm14.setValue(sp3.getID(), p3v10);
        sm15.setValue(sp3.getID(), p3v18);
        sm16.setValue(sp3.getID(), p3v04);
        sm17.setValue(sp3.getID(), p3v12);
        sm18.setValue(sp3.getID(), p3v20);
        sm19.setValue(sp3.getID(), p3v06);
        sm20.setValue(sp3.getID(), p3v14);
        sm21.setValue(sp3.getID(), p3v22);
        sm22.setValue(sp3.getID(), p3v08);
        sm23.setValue(sp3.getID(), p3v16);
        sm24.setValue(sp3.getID(), p3v24);
    }

    @Override
    public IParameter[] getParameters() {
        // Array copy in list order; equals and hashCode compare this array element by element.
        return this.parameterList.toArray(new IParameter[this.parameterList.size()]);
    }

    @Override
    public ISample[] getSamples() {
        // Built from getSampleList, so repeated samples stay repeated.
        final List<ISample> list = getSampleList();
        return list.toArray(new ISample[list.size()]);
    }

    @Override
    public ISampleGroup[][] splitSampleGroupsByParameters() {
        // Converts each bucket to its own array; the outer array length equals the bucket count,
        // and the zero-sized prototype only supplies the element type.
        final List<List<SampleGroupImpl>> sampleGroupListList = splitSampleGroupListByParameters();
        final List<ISampleGroup[]> sampleGroupsList = new ArrayList<>();
        for (final List<SampleGroupImpl> list : sampleGroupListList) {
            sampleGroupsList.add(list.toArray(new ISampleGroup[list.size()]));
        }
        return sampleGroupsList.toArray(new ISampleGroup[0][0]);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;

        // Any IDataset implementation can equal this one; ID, sample group arrays and parameter
        // arrays must all match, with EqualsBuilder comparing arrays element by element in order,
        // so the same groups in a different order are unequal. The name is not compared.
        if (obj != null && IDataset.class.isAssignableFrom(obj.getClass())) {
            final IDataset dataset = (IDataset) obj;
            equals = new EqualsBuilder()
                    .append(getID(), dataset.getID())
                    .append(getSampleGroups(), dataset.getSampleGroups())
                    .append(getParameters(), dataset.getParameters())
                    .isEquals();
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Uses the same three parts as equals, so equal datasets get equal hash codes; 17 and 37
        // are the odd seed and multiplier that HashCodeBuilder requires.
        return new HashCodeBuilder(17, 37)
                .append(getID())
                .append(getSampleGroups())
                .append(getParameters())
                .toHashCode();
    }

    @Override
    public String toString() {
        // Only the ID and name are shown, so the output stays short however many groups and
        // parameters the dataset holds.
        return new ToStringBuilder(this)
                .append("ID", getID())
                .append("name", getName())
                .toString();
    }
}
