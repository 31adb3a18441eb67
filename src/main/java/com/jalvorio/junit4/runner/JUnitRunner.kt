package com.jalvorio.junit4.runner

import io.github.classgraph.ClassGraph
import org.junit.Test

object JUnitRunner {
    class Config(val packageName: String, val xml: Boolean = false, val xmlFile: String? = null)

    // Names of the classes under the package that declare a method annotated with @Test.
    fun testClasses(packageName: String): List<String> =
        ClassGraph().enableMethodInfo().enableAnnotationInfo().acceptPackages(packageName).scan()
            .use { it.getClassesWithMethodAnnotation(Test::class.java).names }
}
