package ua.dalmetix.biorhythms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ua.dalmetix.biorhythms.BiorhythmsActivity.TypeBiorhy
import ua.dalmetix.biorhythms.views.Users
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /** Minutes between two instants, the rhythm values and the day's state. */
    @Test
    fun rhythmValuesAndDayMinutes() {
        val bio = BiorhythmsActivity.Companion
        // Each instant is cut to whole minutes first; a positive selected time replaces now
        assertEquals(1, bio.getMinutes(0, 90_000, 0))
        assertEquals(2, bio.getMinutes(0, 90_000, 150_000))
        assertEquals(-1, bio.getMinutes(60_000, 0, 0))
        for ((type, days) in listOf(TypeBiorhy.PHY to 23, TypeBiorhy.EMO to 28, TypeBiorhy.INTT to 33)) {
            val cycle = days * 1440
            assertEquals((sin(2 * PI * 5000 / cycle) * 100).toFloat(), bio.getBioRirhyMinutes(5000, type), 1e-3f)
            assertEquals(100f, bio.getBioRirhyMinutes(cycle / 4, type), 1e-3f)
            // Critical: the sign changes within the next day, falling or rising
            assertTrue(bio.checkCriticalDayMinute(cycle / 2 - 1000, type))
            assertTrue(bio.checkCriticalDayMinute(cycle - 1000, type))
            assertEquals(1, bio.checkStateOfDayMinute(cycle / 2 - 1000, type))
            // The curve starts at exactly 0: not a crossing, and 0 counts as low
            assertFalse(bio.checkCriticalDayMinute(0, type))
            assertEquals(0, bio.checkStateOfDayMinute(0, type))
            assertEquals(2, bio.checkStateOfDayMinute(1440, type))
            assertEquals(0, bio.checkStateOfDayMinute(cycle / 2 + 1440, type))
        }
    }

    /** Users: the default user, save and reload, the selection stored by regTime. */
    @Test
    fun usersAreSavedAndSelectedByRegTime() {
        val fresh = Users(appSettings(), 0)
        assertTrue(fresh.isDefault)
        assertEquals("Name", fresh.selectedUser.name)
        // The first added user replaces the default one
        fresh.addUser(Users.UserModel("Ann").apply { regTimeInMillis = 1; b_year = 1980; listID_user_compare.add(2L) })
        fresh.addUser(Users.UserModel("Bob").apply { regTimeInMillis = 2 })
        assertTrue(fresh.saveBaseForce())

        val loaded = Users(appSettings(), 0)
        assertFalse(loaded.isDefault)
        assertEquals(listOf("Ann", "Bob"), loaded.usersList.map { it.name })
        assertEquals(1980, loaded.usersList[0].b_year)
        assertEquals(listOf(2L), loaded.usersList[0].listID_user_compare)
        assertEquals("Ann", loaded.selectedUser.name)
        loaded.setCurrentUserID(1)
        assertEquals("Bob", Users(appSettings(), 0).selectedUser.name)
        // An unknown regTime falls back to the first user
        appSettings().edit().putLong("current_user_regTime", 99).commit()
        assertEquals("Ann", Users(appSettings(), 0).selectedUser.name)
    }
}
