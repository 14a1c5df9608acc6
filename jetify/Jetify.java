/*
 * Runs the Jetifier processor with its default configuration over input and output file pairs
 * taken from the command line, then prints what the transform returns.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites support-library AARs/JARs to AndroidX. usage: Jetify in1 out1 [in2 out2 ...] */
public class Jetify {
  public static void main(String[] a) {
    Config config = ConfigParser.INSTANCE.loadDefaultConfig();
    Processor p = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
    Set<FileMapping> m = new HashSet<>();
    // Arguments are read in pairs; a trailing odd argument is ignored, and fewer than two
    // arguments give an empty set of mappings.
    for (int i = 0; i + 1 < a.length; i += 2) m.add(new FileMapping(new File(a[i]), new File(a[i + 1])));
    System.out.println(p.transform2(m, true, false));
  }
}
