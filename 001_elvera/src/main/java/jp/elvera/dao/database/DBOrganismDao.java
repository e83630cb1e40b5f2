/*
 * Reads, replaces, deletes and imports rows of the Organism table through the connection held in
 * the inherited conn field, and exports rows to a text file. Most public methods throw
 * IllegalStateException when conn is null, so the connection must be open before they are called.
 * Writing methods turn auto-commit off, commit at the end, and on failure roll back and rethrow as
 * RuntimeException. updateData treats list order as display order by storing each position in Seq,
 * which getOrganismList sorts by. belongsTo links an organism to a series through the NewPlatform
 * and Series tables.
 */
package jp.elvera.dao.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.Organism;

import org.apache.commons.lang.Validate;

public class DBOrganismDao extends DBCoreDao implements OrganismDao {

    private static final Logger LOGGER = Logger.getLogger(DBOrganismDao.class.getName());

    /* テーブル名 */
    private static final String TABLE_NAME = "Organism";

    /** エクスポート先のテキストファイル名 */
    public static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY
                + TABLE_NAME + ".txt";

    /*
     * メソッド:生物種一覧情報の取得
     */
    @Override
	public List<Organism> getOrganismList() {

        // conn comes from DBCoreDao; a null value means no connection was opened, so the method
        // fails before building any SQL.
        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT OrganismID, OrganismName ");
        sb.append(" FROM ").append(TABLE_NAME);
        // Only active rows are listed, in Seq order, which is the order updateData stored.
        sb.append(" WHERE ActiveFlag = 1 ");
        sb.append(" ORDER BY Seq ");

        List<Organism> list = new ArrayList<>();

        /** DBに発行するＳＱＬ */
        String sql = sb.toString();

        Statement stmt = null;
        ResultSet rs = null;

        try {
            LOGGER.fine("requesting " + sql);
            stmt = DBUtils.createStatement(conn);
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
                // Column indexes follow the SELECT list: 1 is the ID and 2 is the name.
                String organismID = rs.getString(1);
                String organismName = rs.getString(2);
                list.add(new Organism(organismID, organismName));
            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, sql, e);
            throw new RuntimeException(e);

        } finally {
            // The result set is closed before the statement that produced it.
            close(rs);
            close(stmt);
        }

        return list;
    }

    /*
     * メソッド:生物種一覧情報のデータベースにおける削除
     */
    @Override
	public void delete(List<Organism> organismList) {

        if (organismList == null) {
            throw new IllegalArgumentException();
        }

        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(TABLE_NAME);
        sb.append(" WHERE OrganismID = ?");

        /** DBに発行するＳＱＬ */
        String sql = sb.toString();
        PreparedStatement pstmt = null;

        try {

            // With auto-commit off, every delete in the loop is committed together by
            // commit(conn), or none are kept after rollback.
            conn.setAutoCommit(false);

            LOGGER.fine("requesting " + sql);
            pstmt = DBUtils.createPreparedStatement(conn, sql);

            int n = organismList.size();

            // Each element runs its own DELETE; an ID that matches no row deletes nothing and
            // raises no error, and an empty list just commits.
            for (int i = 0; i < n; i++) {

                Organism organism = organismList.get(i);
                pstmt.setString(1, organism.getID());
                pstmt.executeUpdate();
            }
            commit(conn);

        } catch (SQLException ex) {

            // The rollback undoes the deletes that ran before the failing one.
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(pstmt);
        }
    }

    /*
     * メソッド:生物種一覧情報のデータベースにおける上書き処理
     */
    @Override
	public void updateData(List<Organism> organismList) {

        if (organismList == null) {
            throw new IllegalArgumentException();
        }

        if (conn == null) {
            throw new IllegalStateException();
        }

        // ID取得
        SequenceDao seq = DaoFactory.createSequenceDao();
        // Organisms without an ID get the next ORGANISM sequence value, opening and closing the
        // sequence DAO per item. The ID is set on the caller's object, so it stays assigned even
        // if the later delete or insert fails.
        for (Organism organism : organismList) {
            if (organism.getID() == null) {
                try {
                    seq.open();
                    organism.setID(seq.getNextID(SequenceDao.Sequence.ORGANISM));
                } finally {
                    seq.close();
                }
            }
        }

        //オートコミットをOFF
        try {
            // This must come before the DELETE so that the delete and all inserts form one
            // transaction.
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setAutoCommit error.", e);
            throw new RuntimeException(e);
        }

        //DBに実行するＳＱＬ文字列
        String deleteStr = "DELETE FROM " + TABLE_NAME + " WHERE ActiveFlag = 1";
        LOGGER.fine("requesting " + deleteStr);
        Statement stmt = null;
        try {
            //文の作成
            stmt = DBUtils.createStatement(conn);
            stmt.executeUpdate(deleteStr);

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, deleteStr, e);
            rollback(conn);
            throw new RuntimeException(e);
        } finally {
            close(stmt);
        }

        StringBuilder sb = new StringBuilder();

        sb.append("INSERT INTO ").append(TABLE_NAME);
        sb.append(" (OrganismID, OrganismName, ");
        sb.append(" Seq, ActiveFlag, DateModified)");
        sb.append("VALUES");
        sb.append("(");
        sb.append("?, ?, ?, ");
        // ActiveFlag is always 1 and DateModified is the local time from SQLite's datetime
        // function.
        sb.append("1, datetime('now', 'localtime'))");

        /** DBに発行するＳＱＬ */
        String sql = sb.toString();
        LOGGER.fine("requesting " + sql.toString());
        PreparedStatement pstmt = null;

        try {
            pstmt = DBUtils.createPreparedStatement(conn, sql);

            int n = organismList.size();


            for (int i = 0; i < n; i++) {

                Organism platform = organismList.get(i);
                pstmt.setString(1, platform.getID());
                pstmt.setString(2, platform.getName());
                // Seq is the list position plus one, e.g. the third element gets Seq 3.
                pstmt.setInt(3, i + 1);

                pstmt.executeUpdate();
            }
            commit(conn);

        } catch (SQLException ex) {

        	LOGGER.log(Level.SEVERE, sql, ex);
            // Because the delete ran in the same transaction, this rollback also restores the rows
            // deleted above.
            rollback(conn);
            throw new RuntimeException(ex);
        } finally {
            close(pstmt);
        }
    }


    /**
     * Organismテーブルからデータをエクスポートします。
     *
     * @param organismID
     */
    @Override
	public void exportDataToFile(String organismID) {

        // Unlike the other public methods, this one does not check conn before handing it to the
        // exporter. The filter is built from the OrganismID column and the single given ID.
        ExportDataToFile exporter = new ExportDataToFile(conn);
        exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH,
                buildWhere("OrganismID", new String[] { organismID }));
    }


    /**
     * Organismテーブルにデータをインポートします。
     *
     * @param organismID
     * @param organismName
     */
    @Override
	public void importDataFromFile(String organismID, String organismName) {

		// Validate.notEmpty throws IllegalArgumentException for null or empty strings.
		Validate.notEmpty(organismID, "organismID is null or empty");
		Validate.notEmpty(organismName, "organismName is null or empty");

        if (conn == null) {
            throw new IllegalStateException();
        }

        StringBuilder sql = new StringBuilder();

        sql.append("INSERT ");
        sql.append("INTO ");
        sql.append("Organism ");
        sql.append("(OrganismID, ");
        sql.append("OrganismName, ");
        sql.append("Seq, ");
        sql.append("ActiveFlag, DateModified) ");
        sql.append("VALUES( ");
        sql.append("?, ");
        sql.append("?, ");
        // Seq is computed inside the INSERT as the current maximum plus one, e.g. a maximum of 4
        // gives 5, so the row sorts last; on an empty table MAX is NULL and so is the result.
        sql.append(" (SELECT MAX(SEQ) FROM ORGANISM) + 1, ");
        sql.append("1, ");
        sql.append("datetime('now', 'localtime')  ");
        sql.append(")");

        PreparedStatement pstmt = null;

        try {

            conn.setAutoCommit(false);

            LOGGER.fine("requesting " + sql.toString());
            pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

            // プレースホルダへ値をセットする
            // 1～
            int index = 1;

            pstmt.setString(index++, organismID);
            pstmt.setString(index++, organismName);

            // 実行
            pstmt.executeUpdate();
            commit(conn);

        } catch (Exception e) {

            LOGGER.log(Level.SEVERE, "insert error", e);
            rollback(conn);
            throw new RuntimeException(e);

        } finally {
            close(pstmt);
        }
    }

    //登録済みの生物種略称と重複しない略称を返す（重複時は末尾に連番を付ける）
	private String getNewName(String name){
        //登録済みリスト取得
        Set<String> nameSet = getNameSet();

        //既に存在する場合は末尾に連番を付ける
        if (nameSet.contains(name)){
            // Suffixes are tried from 1 upward and the first one not yet used is returned, e.g.
            // with "Human" and "Human(1)" stored the result is "Human(2)". A name that is not
            // taken is returned unchanged.
            int i = 1;
            while(true){
                String newName = String.format("%1$s(%2$s)", name, i);
                //連番chk
                if(!nameSet.contains(newName)){
                	return newName;
                }
                i++;
            }
        }
        return name;
	}

    /*
     * メソッド: 生物種略称リストを返す
     */
	private Set<String> getNameSet(){
        // 生物種略称一覧取得
		StringBuilder sql = new StringBuilder();

			sql.append("SELECT ");
			sql.append("OrganismName ");
			// No ActiveFlag filter is applied, so inactive rows count as taken names too; the set
			// drops duplicates.
			sql.append("FROM Organism");

		Set<String> set = new HashSet<>();

	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {
	        LOGGER.fine("requesting " + sql.toString());
	        pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
	        rs = pstmt.executeQuery();

	        while (rs.next()) {
	        	String name = rs.getString(1);
	        	set.add(name);
	        }
	    } catch (SQLException e) {
	        LOGGER.log(Level.SEVERE, sql.toString(), e);
	        throw new RuntimeException(e);
	    } finally {
	        close(rs);
	        close(pstmt);
	    }
	    return	set;
	}

	/**
	 * 指定する生物種ＩＤが、ＧＥＯシリーズＩＤに紐付くプラットフォームＩＤ
	 * 配下のプラットフォームのものか判断します。
	 *
	 * @param organismID
	 * @param seriesID
	 * @return true:所属する false:所属しない
	 */
	@Override
	public boolean belongsTo(String organismID, String seriesID) {

		Validate.notEmpty(organismID, "organismID is null or empty");
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sb = new StringBuilder();

		// The statement counts NewPlatform rows for the organism whose PlatformID equals the one
		// recorded for the series.
		sb.append("SELECT COUNT(*) FROM NewPlatform ");
		sb.append("WHERE OrganismID = ?");
		sb.append("AND PlatformID = "); //サブクエリ
		sb.append("(SELECT PlatformID FROM Series ");
		sb.append("WHERE SeriesID = ? ) ");

		String sql = sb.toString();
		PreparedStatement pstmt = null;
        ResultSet rs = null;

		boolean belong = false;

		try {

			LOGGER.fine("requesting " + sql);
			pstmt = DBUtils.createPreparedStatement(conn, sql);

			// プレースホルダへ値をセットする
			int index = 1;

			pstmt.setString(index++, organismID);
			pstmt.setString(index++, seriesID);

			rs = pstmt.executeQuery();

			//件数の取得
			int count = 0;

			// COUNT(*) returns a single row, so the loop reads one value and count stays 0 only if
			// that value is 0.
			while (rs.next()) {
				count =rs.getInt(1);
			}

		// Any matching platform row is enough for the organism to belong to the series.
		if(count > 0){
			belong =  true;
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, sql, e);
			throw new RuntimeException(e);

		} finally {
			close(rs);
			close(pstmt);
			}

		return belong;
	}
}
