/*
 * Builds the Compose UI for a stock list: a header with a title, an info button and column labels,
 * plus one card per stock that can be expanded. Each card always shows the stock code and total
 * value. Tapping the card flips a saved expanded flag that reveals the quantity, the average price
 * and the sell, delete and edit actions. The buttons only invoke lambdas supplied by the caller,
 * and every number is formatted through the passed CommonUtils.
 */
package com.pridevex.average.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import com.pridevex.average.model.Stock
import com.pridevex.average.utils.CommonUtils

/**
 * Each callback defaults to a no-op, so a card built without one still shows that button, but
 * pressing it does nothing.
 */
@Composable
fun StockListCard(

    utils: CommonUtils,
    stock: Stock,
    onDeleted: () -> Unit = {},
    onEdit: () -> Unit = {},
    onSell: () -> Unit = {}

) {
    // The card starts collapsed. rememberSaveable keeps the flag through configuration changes
    // such as rotation, where a plain remember would reset it.
    var expanded by rememberSaveable {
        mutableStateOf(false)
    }

    // The whole card is the click target, and each tap toggles expanded, which recomposes the card
    // to show or hide the detail section.
    ElevatedCard(
        onClick = {
            expanded = !expanded
        },
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
    ) {
        Column(
            modifier = Modifier.padding(8.dp)
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stock.stockCode,
                    style = MaterialTheme.typography.bodyLarge
                )

                // The weighted spacer takes all leftover width, pushing the total value to the
                // right edge of the row.
                Spacer(modifier = Modifier.weight(1f))

                // The currency code and the formatted total are joined by one space, so a currency
                // of "USD" renders as "USD " followed by utils.format(totalValue).
                Text(
                    text = stock.currency + " " + utils.format(stock.totalValue),
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            // The detail section is composed only while expanded is true; when collapsed, these
            // composables are not in the tree at all.
            if (expanded) {
                Column {

                    HorizontalDivider(
                        thickness = 1.dp
                    )

                    // buyPrice is the value shown under the Average label, prefixed with the same
                    // currency as the total.
                    Text(
                        modifier = Modifier.padding(vertical = 8.dp),
                        text = "Qty: " + utils.format(stock.qty) + " (Average: ${stock.currency} ${utils.format(stock.buyPrice)})"
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top
                    ) {
                        // SELL BUTTON
                        Button(
                            onClick = { onSell() },
                            shape = RectangleShape
                        ) {
                            Text(
                                text = "SELL"
                            )
                        }

                        // This spacer keeps SELL at the left and pushes the delete and edit icons
                        // together to the right.
                        Spacer(modifier = Modifier.weight(1f))

                        // DELETE BUTTON
                        IconButton(
                            onClick = { onDeleted() }
                        ) {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = "Delete"
                            )
                        }

                        // EDIT BUTTON
                        IconButton(
                            onClick = { onEdit() }
                        ) {
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Edit"
                            )
                        }
                    }

                }
            }
        }
    }
}

/**
 * Emits a row, a divider and a second row with no wrapping container, so how they stack depends on
 * the caller's parent layout.
 */
@Composable
fun StockListHeader(
    openInfoDialog: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Stock List",
            style = MaterialTheme.typography.displayMedium
        )

        Spacer(modifier = Modifier.weight(1f))

        // INFO BUTTON
        IconButton(
            onClick = { openInfoDialog() }
        ) {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = "Info"
            )
        }
    }

    // The thicker 3dp divider separates the title row from the column labels below.
    HorizontalDivider(
        thickness = 3.dp
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "CODE",
            style = MaterialTheme.typography.titleLarge
        )

        Spacer(modifier = Modifier.weight(1f))

        // The 8dp end padding matches the 8dp padding of the card's inner column, so this label
        // lines up roughly with the totals inside the cards.
        Text(
            modifier = Modifier.padding(end = 8.dp),
            text = "TOTAL VALUE",
            style = MaterialTheme.typography.titleLarge
        )
    }
}
