package com.norbevia.mahboob;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class SyncTest extends AppTestBase {

    static int count(String table) {
        List<String> rows = new SQLi_DBHelper(RuntimeEnvironment.getApplication()).Select("select * from " + table);
        return rows == null ? 0 : rows.size();
    }

    @Test
    public void firstStartSyncsEveryTableThenOpensMain() {
        recordPaid("1", "sound", "5000", "اخلاق");
        startSynced();
        assertEquals(13, count("subjects"));
        assertEquals(4, count("prices"));
        assertEquals(36, count("itemsubjects"));
        assertEquals(28, count("sounds"));
        assertEquals(4, count("sciencebook"));
        assertEquals(4, count("poembook"));
        assertEquals(1, count("boughteditem"));
        assertEquals("" + server.dataVersion, new SQLi_DBHelper(RuntimeEnvironment.getApplication()).Select("select lastTime from lastupdatetime").get(0));
    }
}
