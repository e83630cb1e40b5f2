-- The main database of the program, as an installed database of the version in the last line.
-- DBCoreDao runs this file when it opens a database that holds no tables. Columns keep the order
-- of the positional INSERTs and of the archive files (SELECT * export, import by field index).

CREATE TABLE IF NOT EXISTS NewPlatform (PlatformID PRIMARY KEY, PlatformName, PlatformTableName,
  HeaderRow, MeasurementIDColumn, MeasurementIDs, Samples, FilePath, ActiveFlag INTEGER, DateModified, OrganismID);
CREATE TABLE IF NOT EXISTS ImportSamplesWizard (PlatformID, SampleID PRIMARY KEY, SampleName, FormatID, FilePath,
  ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS Series (PlatformID, SeriesID PRIMARY KEY, SeriesName, DateLastLoaded, CountLoaded,
  DateCreated, TreeXML, ActiveFlag INTEGER, DateModified, Files, Note);
CREATE TABLE IF NOT EXISTS AssociativeSampleSeries (SeriesID, SampleID, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS CreateNewFormat (PlatformID, FormatID PRIMARY KEY, FormatName, HeaderRow, DataRow,
  MeasurementIDColumn, Ch1RawColumn, Ch1ReservedColumn, Ch2RawColumn, Ch2ReservedColumn, ActiveFlag INTEGER,
  DateModified, ChromColumn, ChromStartColumn, ChromEndColumn, StrandColumn, ZeroBase INTEGER);
CREATE TABLE IF NOT EXISTS EditPlatformColumn (PlatformID, ColumnID, ColumnName, DispSeq INTEGER, Checked INTEGER,
  GeneNameFlag INTEGER, ActiveFlag INTEGER, DateModified, PRIMARY KEY(PlatformID, ColumnID));
CREATE TABLE IF NOT EXISTS PLAnnotationColumn (PlatformID, ColumnID, ColumnName, DispSeq INTEGER, Checked INTEGER,
  GeneNameFlag INTEGER, ActiveFlag INTEGER, DateModified, PRIMARY KEY(PlatformID, ColumnID));
CREATE TABLE IF NOT EXISTS EditSampleColumn (PlatformID, ColumnID, ColumnName, DispSeq INTEGER, Checked INTEGER,
  ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS EditSampleInformation (PlatformID, SampleID, ColumnID, DispSeq INTEGER, ColumnData,
  ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS DataSet (SeriesID, DataSetID PRIMARY KEY, DataSetName, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS DataSetParameter (SeriesID, DataSetID, ParameterID, Seq INTEGER, Separated, Colored,
  Visible, Numerical, ColorRGB, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS DataSetParameterValue (SeriesID, DataSetID, ParameterID, Value, Visible, StartColorRGB,
  EndColorRGB, Seq INTEGER, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS SampleGroupSeq (SeriesID, DataSetID, SampleGroupID, Seq INTEGER, ActiveFlag INTEGER,
  DateModified);
CREATE TABLE IF NOT EXISTS SampleGroupToSample (SeriesID, DataSetID, SampleGroupID, SampleGroupName, SampleID,
  ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS DatasheetSelectedColumns (Name, Type INTEGER, Seq INTEGER);
CREATE TABLE IF NOT EXISTS EditFlagColumns (SeriesID, ColumnName, Numerical, Selected, DispSeq INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS EditParameterColumnHeader (SeriesID, ColumnID, ColumnName, Numeric, Unit, DispSeq INTEGER,
  ActiveFlag INTEGER DEFAULT 1, DateModified DEFAULT (datetime('now', 'localtime')));
CREATE TABLE IF NOT EXISTS EditParameterData (SeriesID, SampleID, ColumnID, DispSeq INTEGER, Data, ActiveFlag INTEGER,
  DateModified);
-- Fields 4 to 6 are written only by the archive import, which copies whole rows.
CREATE TABLE IF NOT EXISTS MeasurementList (SeriesID, MeasurementListID PRIMARY KEY, MeasurementListName, Field4,
  Field5, Field6, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS MeasurementListData (SeriesID, MeasurementListID, MeasurementID, ValueName, Value,
  ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS NormalizationProcess (ProcessID, ProcessName, Color, Seq INTEGER, ActiveFlag INTEGER,
  DateModified);
CREATE TABLE IF NOT EXISTS ProcessPlugin (ProcessID, PluginName, Parameter, Seq INTEGER, ActiveFlag INTEGER,
  DateModified);
CREATE TABLE IF NOT EXISTS NormalizeParameter (SeriesID, PluginName, Parameter, Seq INTEGER, ActiveFlag INTEGER,
  DateModified);
CREATE TABLE IF NOT EXISTS LogTransformation (SeriesID, Log, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS Profile (SeriesID, ProfileID PRIMARY KEY, ProfileName, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS ProfileData (SeriesID, ProfileID, MeasurementID, Coefficient, Formula, ActiveFlag INTEGER,
  DateModified);
CREATE TABLE IF NOT EXISTS Tree (SeriesID, TreeID PRIMARY KEY, TreeName, HaveSampleTree, ActiveFlag INTEGER,
  DateModified, DataSetID, MeasurementListID);
CREATE TABLE IF NOT EXISTS MeasurementTree (TreeID, NodeNo, JoinedNode1, JoinedNode2, Distance, RelatedIDList,
  ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS SampleTree (TreeID, NodeNo, JoinedNode1, JoinedNode2, Distance, RelatedIDList,
  ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS TreeLeafOrder (TreeID, ID, TreeOrder, IsSample, ActiveFlag INTEGER, DateModified);
CREATE TABLE IF NOT EXISTS TrashCan (Type INTEGER, PlatformID, SampleID, SeriesID, ObjectID, BiologicalTableID,
  DateModified, DateRemoved);

-- ID sequences (DBSequenceDao: INSERT VALUES(NULL, datetime), then SELECT max(id))
CREATE TABLE IF NOT EXISTS Platform_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS BiologicalTable_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS Sample_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS Series_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS Format_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS DataSet_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS Profile_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS Column_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS SampleGroup_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS MeasurementList_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS Tree_SEQ (id INTEGER PRIMARY KEY, DateModified);
CREATE TABLE IF NOT EXISTS Process_SEQ (id INTEGER PRIMARY KEY, DateModified);

-- Tables that the update steps create (DBUpdateV1_6Dao, DBUpdateV1_10Dao, DBFlagSetDao), as they create them
CREATE TABLE IF NOT EXISTS SubioPlatformVersion (MajorVersion INTEGER, MinorVersion INTEGER, BuildNumber INTEGER, Stability TEXT);
CREATE TABLE IF NOT EXISTS BTChromsomes (BiologicalTableID TEXT NOT NULL, ChromName TEXT NOT NULL, DispSeq Number NOT NULL, Checked Number NOT NULL DEFAULT 1, PRIMARY KEY (BiologicalTableID, ChromName));
CREATE TABLE IF NOT EXISTS BiologicalTableColumn (BiologicalTableID TEXT NOT NULL, ColumnID TEXT NOT NULL, ColumnName TEXT NOT NULL, DispSeq, Checked, ActiveFlag INTEGER, DateModified, PRIMARY KEY(BiologicalTableID, ColumnID));
CREATE TABLE IF NOT EXISTS NewBiological (OrganismID, BiologicalTableID, BiologicalTableName, BiologicalFormatID, FormatType, DataRow, ActiveFlag INTEGER, DateModified, PRIMARY KEY(BiologicalTableID));
CREATE TABLE IF NOT EXISTS Organism (OrganismID, OrganismName, Seq INTEGER, ActiveFlag INTEGER, DateModified, PRIMARY KEY(OrganismID));
CREATE TABLE IF NOT EXISTS Organism_SEQ (id Integer, DateModified, PRIMARY KEY(id));
CREATE TABLE IF NOT EXISTS Region (RegionID, OrganismID, RegionName, Valued, ActiveFlag INTEGER, DateModified, PRIMARY KEY(RegionID));
CREATE TABLE IF NOT EXISTS RegionColumn (RegionID, ColumnID, ColumnName, DispSeq INTEGER, Checked, ActiveFlag INTEGER, DateModified, PRIMARY KEY(RegionID, ColumnID));
CREATE TABLE IF NOT EXISTS RegionTree (OrganismID, TreeXML, ActiveFlag INTEGER, DateModified, PRIMARY KEY(OrganismID));
CREATE TABLE IF NOT EXISTS Region_SEQ (id Integer, DateModified, PRIMARY KEY(id));
CREATE TABLE IF NOT EXISTS Pathway (ID NOT NULL, SeriesID NOT NULL, Name NOT NULL, ActiveFlag NOT NULL DEFAULT 1, DateModified NOT NULL, DateRemoved NULL, PRIMARY KEY(ID));
CREATE INDEX IF NOT EXISTS IDX_Pathway_SeriesID ON Pathway(SeriesID);
CREATE INDEX IF NOT EXISTS IDX_Pathway_Name ON Pathway(Name);
CREATE INDEX IF NOT EXISTS IDX_Pathway_ActiveFlag ON Pathway(ActiveFlag);
CREATE TABLE IF NOT EXISTS Pathway_SEQ (id Integer NOT NULL, DateModified NOT NULL, PRIMARY KEY(id));
CREATE TABLE IF NOT EXISTS FlagSet (Name TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS FlagSetItem (SetName TEXT, Name TEXT, Type TEXT);
CREATE INDEX IF NOT EXISTS IDX_FlagSetItem_SetName ON FlagSetItem(SetName);

-- The organism that the V1.6 update creates in a database without one: the Data Manager shows
-- the platforms of a selected organism, so an installed database holds at least one.
INSERT INTO Organism_SEQ (id, DateModified) SELECT 1, datetime('now', 'localtime')
  WHERE NOT EXISTS (SELECT 1 FROM Organism_SEQ);
INSERT INTO Organism (OrganismID, OrganismName, Seq, ActiveFlag, DateModified)
  SELECT 'OR1', 'Unknown', 1, 1, datetime('now', 'localtime') WHERE NOT EXISTS (SELECT 1 FROM Organism);

-- The version of this layout. Subio.checkUpdates runs the update steps newer than it, then stores
-- the program's version.
INSERT INTO SubioPlatformVersion (MajorVersion, MinorVersion, BuildNumber, Stability)
  SELECT 1, 20, 3100, '' WHERE NOT EXISTS (SELECT 1 FROM SubioPlatformVersion);
