/*
 * Models the two kinds of drawer rows: a section header or a single location.
 */
package uva.smov.huelgas360

sealed class DrawerItem {
    data class Header(val title: String) : DrawerItem()
    data class Location(val ubicacion: Ubicacion) : DrawerItem()
}
