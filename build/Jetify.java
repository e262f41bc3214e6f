// Rewrites a jar's support-library references to androidx (Glide 3 was built against the support library).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        // args[0] is the input jar and args[1] the output; running with fewer than two arguments
        // throws ArrayIndexOutOfBoundsException.
        File in = new File(args[0]);
        File out = new File(args[1]);
        // Skips the rewrite when the output exists and is at least as new as the input, so repeat
        // builds leave it untouched.
        if (out.isFile() && out.lastModified() >= in.lastModified()) {
            return;
        }
        // Transforms the single input-to-output pair with the library's default config.
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                .transform2(Set.of(new FileMapping(in, out)), true, false);
    }
}
