/*
 * A closed set of onboarding pages, each bound to one drawable resource. OnBoardingScreen lists
 * all seven in order and shows each image full-screen. Being sealed, the set allows exhaustive
 * when expressions over pages.
 */
package com.pridevex.average.utils

import androidx.annotation.DrawableRes
import com.pridevex.average.R

sealed class OnBoardingPage(
    @DrawableRes val image: Int
) {
    object First : OnBoardingPage(
        image = R.drawable.onboarding_screen_title
    )

    object Second : OnBoardingPage(
        image = R.drawable.onboarding_screen_002
    )

    object Third : OnBoardingPage(
        image = R.drawable.onboarding_screen_003
    )

    object Fourth : OnBoardingPage(
        image = R.drawable.onboarding_screen_004
    )

    object Fifth : OnBoardingPage(
        image = R.drawable.onboarding_screen_005
    )

    object Sixth : OnBoardingPage(
        image = R.drawable.onboarding_screen_006
    )

    object Seventh : OnBoardingPage(
        image = R.drawable.onboarding_screen_007
    )
}
