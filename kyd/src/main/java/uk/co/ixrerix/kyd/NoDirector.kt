/*
 * Director singleton relying entirely on the interface's default members.
 */
package uk.co.ixrerix.kyd

object NoDirector : Director
