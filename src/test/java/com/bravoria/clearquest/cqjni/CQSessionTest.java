/*
 * Tests the CQSession wrapper on a database file in a temporary folder. Before each test an admin
 * logs on to a fresh defects.db holding four defect rows. The rows helper executes a result set
 * and joins each row's columns with commas, ending every row with ';'.
 */
package com.bravoria.clearquest.cqjni;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JNI wrapper over the native stand-in of stubs/cqjniproxy.c. */
class CQSessionTest {
	@TempDir
	Path dir;
	CQSession session;

	@BeforeEach
	void logon() throws Exception {
		// UserLogon refuses a database file that does not exist, so the empty file is created
		// before logging on.
		Path db = Files.createFile(dir.resolve("defects.db"));
		session = new CQSession();
		session.UserLogon("admin", "", db.toString(), "");
		sql("CREATE TABLE defect (id INTEGER, title TEXT, state TEXT, owner TEXT)");
		// Row 4 has a NULL owner, which the IS NULL filter in queryDefinitionWithFilterAndSort
		// depends on.
		sql("INSERT INTO defect VALUES (1, 'crash', 'open', 'kim'), (2, 'typo', 'closed', 'lee'),"
				+ " (3, 'slow', 'open', 'park'), (4, 'leak', 'open', NULL)");
	}

	void sql(String sql) throws Exception {
		CQResultSet rs = session.BuildSQLQuery(sql);
		rs.Execute();
		rs.MoveNext();
	}

	static String rows(CQResultSet rs) throws Exception {
		rs.Execute();
		StringBuffer s = new StringBuffer();
		long columns = rs.GetNumberOfColumns();
		// MoveNext returns 1 while it is on a row. Columns are numbered from 1, so only the first
		// column is written without a leading comma.
		while (rs.MoveNext() == 1) {
			for (long c = 1; c <= columns; c++) {
				s.append(c > 1 ? "," : "").append(rs.GetColumnValue(c));
			}
			s.append(";");
		}
		return s.toString();
	}

	@Test
	void logonNeedsUserAndExistingDatabase() {
		assertThrows(CQException.class, () -> new CQSession().UserLogon("", "", dir.resolve("defects.db").toString(), ""));
		assertThrows(CQException.class, () -> new CQSession().UserLogon("admin", "", dir.resolve("none.db").toString(), ""));
	}

	@Test
	void sqlQueryRows() throws Exception {
		CQResultSet rs = session.BuildSQLQuery("SELECT id, title FROM defect WHERE state = 'open' ORDER BY id");
		assertEquals("1,crash;3,slow;4,leak;", rows(rs));
		assertEquals("title", rs.GetColumnLabel(2));
		// Three rows match, but with a limit of 1 the second MoveNext already returns 2 instead of
		// 1.
		rs.SetMaxResultSetRows(1);
		rs.Execute();
		assertEquals(1, rs.MoveNext());
		assertEquals(1, rs.GetColumnType(1));
		assertEquals(2, rs.MoveNext());
		assertThrows(CQException.class, () -> rs.GetColumnValue(3));
	}

	@Test
	void queryDefinitionWithFilterAndSort() throws Exception {
		CQQueryDef query = session.BuildQuery("defect");
		query.BuildQueryFieldDef("id");
		query.BuildQueryFieldDef("title").SetSortType(2);
		query.GetQueryFieldDefs().ItemByName("title").SetSortOrder(1);
		// The asserted SQL shows how these codes come out: operator 1 joins with AND and 2 with
		// OR, and filter 1 gives =, 7 gives LIKE and 11 gives IS NULL with no value.
		CQQueryFilterNode and = query.BuildFilterOperator(1);
		and.BuildFilter("state", 1, new String[] {"open"});
		CQQueryFilterNode or = and.BuildFilterOperator(2);
		or.BuildFilter("title", 7, new String[] {"a"});
		or.BuildFilter("owner", 11, new String[0]);

		assertEquals("defect", query.GetPrimaryEntityDefName());
		assertEquals("SELECT \"id\", \"title\" FROM \"defect\" WHERE (\"state\" = ? AND (\"title\" LIKE ? OR \"owner\" IS NULL))"
				+ " ORDER BY \"title\" DESC", query.GetSQL());
		// Only leak and crash are open defects whose title holds an a or whose owner is null. They
		// come out by title descending, so LIKE matches the letter anywhere in the title.
		assertEquals("4,leak;1,crash;", rows(session.BuildResultSet(query)));

		// a value that is SQL stays a value
		CQQueryDef injected = session.BuildQuery("defect");
		injected.BuildFilterOperator(1).BuildFilter("state", 1, new String[] {"open' OR '1'='1"});
		// Filter values are bound to ? placeholders, so this text is compared whole, as a state,
		// and matches no row.
		assertEquals("", rows(session.BuildResultSet(injected)));
		assertThrows(CQException.class, () -> injected.BuildFilterOperator(1).BuildFilter("id", 99, new String[] {"1"}));
	}

	@Test
	void savedWorkspaceQuery() throws Exception {
		sql("CREATE TABLE cq_workspace (path TEXT, kind TEXT, sql TEXT)");
		sql("INSERT INTO cq_workspace VALUES ('Public Queries/Closed', 'query', 'SELECT title FROM defect WHERE state = ''closed''')");
		CQWorkSpaceMgr workspace = session.GetWorkSpace();
		assertEquals("typo;", rows(session.BuildResultSet(workspace.GetQueryDef("Public Queries/Closed"))));
		// The saved entry is of kind query, so fetching it as a chart fails.
		assertThrows(CQException.class, () -> workspace.GetChartDef("Public Queries/Closed"));
	}

	@Test
	void releaseDetachesTheChildren() throws Exception {
		CQResultSet rs = session.BuildSQLQuery("SELECT id FROM defect");
		CQQueryFieldDef field = session.BuildQuery("defect").BuildQueryFieldDef("id");
		// After release, every object built from the session throws, and SessionLogoff ends a
		// session the same way.
		session.release();
		assertThrows(CQException.class, () -> rs.Execute());
		assertThrows(CQException.class, () -> field.SetIsShown(false));

		CQSession other = new CQSession();
		other.UserLogon("admin", "", dir.resolve("defects.db").toString(), "");
		new CQClearQuest().SessionLogoff(other, 0);
		assertThrows(CQException.class, () -> other.BuildSQLQuery("SELECT 1"));
	}

	@Test
	void cpuCountIsTheMachines() {
		assertEquals(Runtime.getRuntime().availableProcessors(), CPUCount.getCPUCount());
	}
}
