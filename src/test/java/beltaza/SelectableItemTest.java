package beltaza;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectableItemTest {

    private static File file(int bytes) throws Exception {
        File f = File.createTempFile("item", ".mp3");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    /** The send list adds up getSize of the selected entries, whatever their kind. */
    @Test
    public void selectedSizesAddUpAcrossItemKinds() throws Exception {
        AudioItem song = AudioItem.fromFile(file(300));
        SelectableFile other = new SelectableFile(file(40).getPath(), "Ringtone", false, null);
        SelectableFile gone = new SelectableFile("/no/such/file", "Wifi", false, null);
        AppInfo2 app = new AppInfo2();
        app.appSize = 5000;
        List<SelectableItem> items = new ArrayList<SelectableItem>();
        items.add(song);
        items.add(other);
        items.add(gone);
        items.add(app);

        // the resend screen checks through setChecked, the pickers through setSelected
        for (SelectableItem item : items) {
            item.setChecked(true);
        }
        app.setSelected(false);

        long total = 0;
        int count = 0;
        for (SelectableItem item : items) {
            if (item.isSelected()) {
                total += item.getSize();
                count++;
            }
        }
        assertEquals(3, count);
        assertEquals(340, total);
    }
}
