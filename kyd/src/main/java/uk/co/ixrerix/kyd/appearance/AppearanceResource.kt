/*
 * A resource that can also supply an appearance.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Resource

interface AppearanceResource : Resource, WithAppearance
