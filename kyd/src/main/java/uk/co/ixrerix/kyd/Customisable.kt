package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.kyd.util.Custom
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Something whose @[Custom] properties are edited in the editor and saved in act files.
 */
interface Customisable {
    fun customProperties(): List<Property<*>> = findCustomisablePropertiesWithCustom().map { it.first }
}

/**
 * Every property member of this object that is annotated @[Custom], with its annotation.
 */
fun Customisable.findCustomisablePropertiesWithCustom(): List<Pair<Property<*>, Custom>> =
    this::class.memberProperties.mapNotNull { member ->
        val custom = member.findAnnotation<Custom>() ?: return@mapNotNull null
        member.isAccessible = true
        (member.getter.call(this) as? Property<*>)?.let { it to custom }
    }
