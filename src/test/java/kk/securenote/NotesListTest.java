package kk.securenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

import inno.easynotes.R;
import kk.securenote.ui.NotesListPage;

public class NotesListTest extends NotesTestBase {

    @Test
    public void listScreenStarts() {
        NotesListPage page = start(NotesListPage.class);
        assertEquals("All notes", page.getSupportActionBar().getTitle());
        assertNotNull(page.findViewById(R.id.list));
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_txt).getVisibility());
        assertNotNull(page.findViewById(R.id.fab));
    }
}
