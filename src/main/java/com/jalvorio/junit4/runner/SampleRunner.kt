/*
 * Builds a run configuration for this package, with xml set true and xmlFile named, and passes it
 * to JUnitExpose.run.
 */
package com.jalvorio.junit4.runner

import org.junit.runner.JUnitExpose

fun main() {
    JUnitExpose.run(JUnitRunner.Config("com.jalvorio.junit4.runner", xml = true, xmlFile = "test-run.xml"))
}
