/*
 * Runs under Robolectric to check two storage back ends. The first is a preference repository: it
 * must refuse to write an object unless it was built editable, and it must read back every field
 * of a plain object it has written. The second is a file repository, whose file must sit under a
 * base folder on external storage or in the app's files directory, with that folder created. Each
 * repository comes from a factory configuration: it yields a factory, which builds the repository
 * from a RepositoryConfiguration of named attributes.
 */
package yk.ykandroid.Persistence;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import yk.ykandroid.Persistence.File.FileRepository;
import yk.ykandroid.Persistence.File.FileRepositoryFactoryConfiguration;
import yk.ykandroid.Persistence.Preference.PrefrenceRepository;
import yk.ykandroid.Persistence.Preference.PrefrenceRepositoryFactoryConfiguration;
import yk.ykandroid.Persistence.base.RepositoryConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * Public fields of five types, so the round trip covers a string with non-ASCII characters as
     * well as int, float, boolean and long values.
     */
    public static class Sample {
        public static final String KIND = "sample";
        public String name;
        public int count;
        public float weight;
        public boolean done;
        public long time;
    }

    /**
     * Builds a new repository on every call, from the application context and named "sample". The
     * write and the read below use separate instances, so the read only passes if the data reached
     * shared storage rather than staying inside one object.
     */
    private static PrefrenceRepository preferences(boolean editable) {
        Context context = RuntimeEnvironment.getApplication();
        return (PrefrenceRepository) new PrefrenceRepositoryFactoryConfiguration(context).editable(editable)
                .getRepositoryFactory().build(new RepositoryConfiguration().setAttr("name", "sample"));
    }

    @Test
    public void preferencesStoreAnObjectOnlyWhenEditable() {
        Sample sample = new Sample();
        sample.name = "鲁A12345";
        sample.count = 7;
        sample.weight = 27.5f;
        sample.done = true;
        sample.time = 1234567890123L;

        // A repository built with editable false must reject writeObject with a RuntimeException
        // carrying exactly this message, so any change to the text breaks the test.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> preferences(false).writeObject(sample));
        assertEquals("无法编辑,请在配置时将编辑打开.", refused.getMessage());

        preferences(true).writeObject(sample);
        Sample read = preferences(false).readObject(Sample.class);
        assertEquals("鲁A12345", read.name);
        assertEquals(7, read.count);
        // A delta of 0 demands an exact match; 27.5 is exactly representable as a float, so
        // rounding cannot make it fail.
        assertEquals(27.5f, read.weight, 0f);
        assertTrue(read.done);
        // 1234567890123 is larger than the int maximum of 2147483647, so this catches a long being
        // cut down to int on the way through.
        assertEquals(1234567890123L, read.time);
    }

    @Test
    public void fileRepositoryPointsUnderTheBasePath() {
        // Marks external storage as mounted so that the sdCard(true) case runs with a card
        // present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileRepository repository = (FileRepository) new FileRepositoryFactoryConfiguration(RuntimeEnvironment.getApplication())
                .basePath("yk").sdCard(true).getRepositoryFactory()
                .build(new RepositoryConfiguration().setAttr("fileName", "a.txt"));
        File base = new File(Environment.getExternalStorageDirectory(), "yk");
        assertEquals(new File(base, "a.txt"), repository.getFile());
        // Building the repository must also create the base folder, not just work out its path.
        assertTrue(base.isDirectory());

        // without the card the files go to the app's own directory
        repository = (FileRepository) new FileRepositoryFactoryConfiguration(RuntimeEnvironment.getApplication())
                .basePath("yk").sdCard(false).getRepositoryFactory()
                .build(new RepositoryConfiguration().setAttr("fileName", "a.txt"));
        base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "yk");
        assertEquals(new File(base, "a.txt"), repository.getFile());
        assertTrue(base.isDirectory());
    }
}
