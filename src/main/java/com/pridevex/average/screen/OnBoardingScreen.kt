/*
 * Defines the onboarding route and a full-screen walkthrough of the seven OnBoardingPage images.
 * The current page index is kept with rememberSaveable, so the user stays on the same page across
 * configuration changes. Each tap on the image moves to the next page. On the last page the tap
 * calls onFinish instead, so the caller decides what follows the walkthrough.
 */
package com.pridevex.average.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.pridevex.average.navigation.NavigationDestination
import com.pridevex.average.utils.OnBoardingPage

object OnBoardingScreen : NavigationDestination {
    override val route = "onboarding_screen"
    override val title = "Onboarding Screen"
}

/**
 * Shows the pages in order: a tap moves to the next page, and a tap on the last one finishes.
 */
@Composable
fun OnBoardingScreen(onFinish: () -> Unit) {
    val pages = listOf(
        OnBoardingPage.First, OnBoardingPage.Second, OnBoardingPage.Third, OnBoardingPage.Fourth,
        OnBoardingPage.Fifth, OnBoardingPage.Sixth, OnBoardingPage.Seventh
    )
    // Index into pages, from 0 to 6. It never passes pages.lastIndex, because the click handler
    // only increments it while it is below that index.
    var page by rememberSaveable { mutableIntStateOf(0) }

    Image(
        painter = painterResource(pages[page].image),
        contentDescription = null,
        modifier = Modifier
            .fillMaxSize()
            .clickable { if (page < pages.lastIndex) page++ else onFinish() }
    )
}
