// Rewrites, in place, every AAR in the given folder that is not already androidx from the old
// support library to androidx (appintro 3.4.0 is built on com.android.support).
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

def dir = new File(args[0])
def processor = Processor.getField("Companion").get(null)
        .createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
dir.listFiles().findAll { it.name.endsWith('.aar') && !it.name.startsWith('androidx.') }.each { aar ->
    def out = new File(dir, aar.name + '.jetified')
    processor.transform2([new FileMapping(aar, out)] as Set, true, false)
    out.renameTo(aar)
}
