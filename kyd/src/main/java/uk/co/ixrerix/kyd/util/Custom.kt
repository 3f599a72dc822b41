package uk.co.ixrerix.kyd.util

/**
 * Marks a property of a behaviour or director that the editor shows and act files keep. [about]
 * becomes its tooltip; [isAct] makes a String property an act path.
 */
@Target(AnnotationTarget.PROPERTY)
annotation class Custom(val about: String = "", val isAct: Boolean = false)
