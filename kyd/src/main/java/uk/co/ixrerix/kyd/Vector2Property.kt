package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.kyd.util.Vector2

interface Vector2Property : Property<Vector2>, ObservableVector2
