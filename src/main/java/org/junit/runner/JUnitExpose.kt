/*
 * Runs the package's test classes through JUnitCore's console runner, adding an XML listener when
 * xml is set.
 */
package org.junit.runner

import com.jalvorio.junit4.runner.JUnitRunner
import com.jalvorio.junit4.runner.XmlRunListener
import java.io.FileOutputStream
import org.junit.internal.RealSystem

// In JUnit's package, since JUnitCore.runMain, which prints the console report, is package-private.
object JUnitExpose {
    fun run(config: JUnitRunner.Config): Result {
        val core = JUnitCore()
        // A file opens only if xml is set and a path is given, and use closes it after the run
        // while also accepting null.
        val file = config.xmlFile?.takeIf { config.xml }?.let { FileOutputStream(it) }
        if (config.xml) core.addListener(XmlRunListener(output = file ?: System.out))
        return file.use { core.runMain(RealSystem(), *JUnitRunner.testClasses(config.packageName).toTypedArray()) }
    }
}
