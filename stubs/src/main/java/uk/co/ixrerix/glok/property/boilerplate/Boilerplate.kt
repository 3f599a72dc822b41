// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the typed properties,
// function values and delegate factories, written from this project's calls.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.StylableProperty
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.glok.scene.Node
import java.io.File

interface ObservableBoolean : ObservableValue<Boolean>

interface ObservableOptionalImage : ObservableValue<Image?>

interface BooleanProperty : Property<Boolean>, ObservableBoolean
interface ColorProperty : Property<Color>
interface FloatProperty : Property<Float>
interface IntProperty : Property<Int>
interface StringProperty : Property<String>

open class SimpleBooleanProperty(initial: Boolean, bean: Any? = null, beanName: String? = null) :
    SimpleProperty<Boolean>(initial, bean, beanName), BooleanProperty

open class SimpleColorProperty(initial: Color, bean: Any? = null, beanName: String? = null) :
    SimpleProperty<Color>(initial, bean, beanName), ColorProperty

open class SimpleFloatProperty(initial: Float, bean: Any? = null, beanName: String? = null) :
    SimpleProperty<Float>(initial, bean, beanName), FloatProperty

open class SimpleIntProperty(initial: Int, bean: Any? = null, beanName: String? = null) :
    SimpleProperty<Int>(initial, bean, beanName), IntProperty

open class SimpleStringProperty(initial: String, bean: Any? = null, beanName: String? = null) :
    SimpleProperty<String>(initial, bean, beanName), StringProperty

fun booleanProperty(initial: Boolean) =
    PropertyDelegate<Boolean, BooleanProperty>(initial) { bean, name, v -> SimpleBooleanProperty(v, bean, name) }

fun colorProperty(initial: Color) =
    PropertyDelegate<Color, ColorProperty>(initial) { bean, name, v -> SimpleColorProperty(v, bean, name) }

fun floatProperty(initial: Float) =
    PropertyDelegate<Float, FloatProperty>(initial) { bean, name, v -> SimpleFloatProperty(v, bean, name) }

fun intProperty(initial: Int) =
    PropertyDelegate<Int, IntProperty>(initial) { bean, name, v -> SimpleIntProperty(v, bean, name) }

fun stringProperty(initial: String) =
    PropertyDelegate<String, StringProperty>(initial) { bean, name, v -> SimpleStringProperty(v, bean, name) }

fun optionalNodeProperty(initial: Node?) =
    PropertyDelegate<Node?, Property<Node?>>(initial) { bean, name, v -> SimpleProperty(v, bean, name) }

class OptionalImageProperty(initial: Image?, bean: Any?, beanName: String?) :
    SimpleProperty<Image?>(initial, bean, beanName), ObservableOptionalImage

fun optionalImageProperty(initial: Image?) =
    PropertyDelegate(initial) { bean, name, v -> OptionalImageProperty(v, bean, name) }

/**
 * An optional String property, which can be shown with a default in place of null.
 */
class OptionalStringProperty(initial: String?, bean: Any? = null, beanName: String? = null) :
    SimpleProperty<String?>(initial, bean, beanName) {

    fun defaultOf(d: String): ObservableValue<String> = UnaryFunction(this) { it ?: d }
}

fun optionalStringProperty(initial: String?) =
    PropertyDelegate(initial) { bean, name, v -> OptionalStringProperty(v, bean, name) }

class StylableFloatProperty(initial: Float, bean: Any?, beanName: String?) :
    SimpleFloatProperty(initial, bean, beanName), StylableProperty<Float>

class StylableColorProperty(initial: Color, bean: Any?, beanName: String?) :
    SimpleColorProperty(initial, bean, beanName), StylableProperty<Color>

fun stylableFloatProperty(initial: Float) =
    PropertyDelegate(initial) { bean, name, v -> StylableFloatProperty(v, bean, name) }

fun stylableColorProperty(initial: Color) =
    PropertyDelegate(initial) { bean, name, v -> StylableColorProperty(v, bean, name) }

class FloatUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> Float) :
    UnaryFunction<Float, A, OA>(argA, lambda)

class BooleanUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> Boolean) :
    UnaryFunction<Boolean, A, OA>(argA, lambda), ObservableBoolean

class StringUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> String) :
    UnaryFunction<String, A, OA>(argA, lambda)

class FileUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> File) :
    UnaryFunction<File, A, OA>(argA, lambda)

class OptionalFileUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> File?) :
    UnaryFunction<File?, A, OA>(argA, lambda)

class OptionalNodeUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> Node?) :
    UnaryFunction<Node?, A, OA>(argA, lambda)

class FileBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(argA: OA, argB: OB, lambda: (A, B) -> File) :
    BinaryFunction<File, A, OA, B, OB>(argA, argB, lambda)

class OptionalImageBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(
    argA: OA, argB: OB, lambda: (A, B) -> Image?
) : BinaryFunction<Image?, A, OA, B, OB>(argA, argB, lambda), ObservableOptionalImage
