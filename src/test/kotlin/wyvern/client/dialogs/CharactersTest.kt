/*
 * Drives the connect dialog's character flows end to end through AccountUi: creating a character,
 * connecting with a chosen one, asking again for a listing that failed, and keeping the list
 * sorted when portraits arrive late. Each test gets the dialog from openConnectDialog, which signs
 * in first when needed, and closes its windows or disconnects at the end so the next test starts
 * from the plain game window. A connection is detected by counting "Connected to server." lines
 * before and after a click, so the count is always taken before clicking. CharChooser's static
 * cache is shared between tests, and tests that change it clear it again.
 */
package wyvern.client.dialogs

import javax.swing.JLabel
import javax.swing.JTextField
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import wyvern.client.ImageCache
import wyvern.client.TestClient
import wyvern.client.TestClient.waitFor
import wyvern.client.TestClient.waitUntil
import wyvern.client.dialogs.AccountUi.button
import wyvern.client.dialogs.AccountUi.click
import wyvern.client.dialogs.AccountUi.openConnectDialog
import wyvern.client.dialogs.AccountUi.output
import wyvern.client.dialogs.AccountUi.rows
import wyvern.client.dialogs.AccountUi.showing

class CharactersTest {
    @Test
    fun aNewCharacterNeedsAFreeNameIsCreatedAndListed() {
        val connect = openConnectDialog()
        // The button is looked up on the event thread, but the click is queued by AccountUi.click,
        // so a modal dialog it opens cannot hold up the test thread.
        click(TestClient.onEdt { button(connect.contentPane, "Create New Character") })
        // waitFor retries until the lambda gives a non-null value, so this waits for the chooser
        // to show and its button to be found before clicking it.
        click(waitFor("the character chooser") { showing<CustomizeChar>()?.let { button(it.contentPane, "Choose this one") } })
        val naming = waitFor("the naming dialog") { showing<NameCharDialog>() }
        val field = TestClient.onEdt { TestClient.find<JTextField>(naming.contentPane).single() }
        val create = TestClient.onEdt { button(naming.contentPane, "Create Character") }

        // A name the server already holds must show the "Try another name" label and leave the
        // create button disabled.
        TestClient.onEdt { field.text = "aldric" }
        waitFor("the taken name refused") { TestClient.find<JLabel>(naming.contentPane).firstOrNull { it.text == "Try another name" } }
        assertFalse(TestClient.onEdt { create.isEnabled })

        // A random six-letter suffix, such as "novaqzkbtw", keeps the name free on repeated runs
        // against the same server.
        val name = "nova" + (1..6).map { ('a'..'z').random() }.joinToString("")
        TestClient.onEdt { field.text = name }
        waitFor("the free name accepted") { true.takeIf { create.isEnabled } }
        // Taken before the click so that the new connection shows as a larger count.
        val connections = AccountUi.connections()
        click(create)
        // Creating asks for confirmation in a separate box, found as any showing window with a
        // "Create" button.
        click(waitFor("the confirmation") { AccountUi.windowWithButton("Create")?.let { button(it, "Create") } })
        waitFor("the new character's connection") { true.takeIf { AccountUi.connections() > connections } }
        // The client connects with the name's first letter in upper case: "novaqzkbtw" is expected
        // as "Novaqzkbtw".
        assertTrue(output().contains("with player ${name.replaceFirstChar { it.uppercase() }}"))
        TestClient.disconnect()

        // Reopening after the disconnect lists the account's characters again, so the new one must
        // now appear at level 1.
        val dialog = openConnectDialog()
        TestClient.onEdt {
            // rows strips HTML tags and non-breaking space entities, so this compares plain text;
            // on failure the message shows every row.
            assertTrue(rows(dialog).contains("${name.replaceFirstChar { it.uppercase() }} — level 1 Human"), rows(dialog).toString())
            dialog.closeWindow()
        }
    }

    @Test
    fun connectWithAChosenCharacterAsksTheValetForTheGameServer() {
        val dialog = openConnectDialog()
        AccountUi.select(dialog, "Brenna")
        val connections = AccountUi.connections()
        click(TestClient.onEdt { button(dialog.contentPane, "Connect") })
        // Waits for a connection beyond the count taken before clicking Connect.
        waitFor("the connection") { true.takeIf { AccountUi.connections() > connections } }
        assertTrue(output().contains("Connecting to: 127.0.0.1 ${TestClient.gameServer.port} with player Brenna"))
        TestClient.disconnect()
    }

    @Test
    fun aListingThatFailedIsAskedForAgainWhenTheDialogOpensAgain() {
        // Opening once first leaves the client signed in, so the menu command below shows the
        // connect dialog directly instead of the sign-in dialog.
        openConnectDialog().let { TestClient.onEdt { it.closeWindow() } }
        // Without clearing the cache the dialog would reuse the earlier listing and never ask the
        // server.
        TestClient.onEdt { CharChooser.clearCache() }
        // The test HTTP server fails this many listing requests, counting the field down to 0 as
        // it does.
        TestClient.http.failListings = 1
        AccountUi.menu("connect")
        val failed = waitFor("the connect dialog") { showing<ConnectDialog>() }
        waitUntil("the failed listing") { TestClient.http.failListings == 0 }
        // waitUntil only shows the request was answered; the pause gives the client time to handle
        // the failure before the empty list is checked.
        Thread.sleep(500) // the client's answer to the failure
        TestClient.onEdt {
            assertTrue(rows(failed).isEmpty())
            failed.closeWindow()
        }
        // This open must list characters again, which openConnectDialog waits for, showing the
        // failure was not kept as the listing.
        openConnectDialog().let { TestClient.onEdt { it.closeWindow() } }
    }

    @Test
    fun portraitsArrivingAfterTheListIsSortedAgainLeaveItAsSorted() {
        val dialog = openConnectDialog()
        val chooser = TestClient.onEdt { TestClient.find<CharChooser>(dialog.contentPane).single() }
        // A random image path keeps these portraits out of the image cache from earlier runs.
        val image = "player/sorted_" + (1..6).map { ('a'..'z').random() }.joinToString("")
        TestClient.onEdt {
            // Sorting by last login first makes the later switch to alphabetical a real re-sort.
            dialog.sortType.selectedItem = "last login"
            // Two characters are set straight into the cache in non-alphabetical order, with
            // portrait paths ending in 1 and 2.
            CharChooser.cachedChars = listOf(CharChooser.Character("zora", "elf", 3, "${image}1", null, 0),
                CharChooser.Character("ansel", "human", 2, "${image}2", null, 1))
            chooser.sortCharacters() // their portraits are fetched, and shown when the event thread is free
            val deadline = System.currentTimeMillis() + 10_000
            // Waits on the event thread, up to 10 seconds, until both portraits are cached;
            // holding the thread keeps their display updates queued until after the re-sort below.
            while ((1..2).any { ImageCache.getImageForPath("$image$it.S.png") == null } && System.currentTimeMillis() < deadline) Thread.sleep(20)
            dialog.sortType.selectedItem = "alphabetical"
        }
        // Frees the event thread so the queued portrait updates run before the order is checked.
        Thread.sleep(300)
        TestClient.onEdt {
            // Each row's first word is the character name.
            assertEquals(listOf("Ansel", "Zora"), rows(dialog).map { it.substringBefore(' ') })
            // The sort and cache are put back so later tests start as before.
            dialog.sortType.selectedItem = "last login"
            CharChooser.clearCache()
            dialog.closeWindow()
        }
    }
}
