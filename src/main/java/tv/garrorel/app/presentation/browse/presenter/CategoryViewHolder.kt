/*
 * Binds one hero carousel item. It starts a shimmer placeholder, then waits until the root has
 * been measured so that the image and background can be sized from its width. It fills in the
 * watcher badge, title and genres, and loads a 3x1 image through Coil. A successful load hides the
 * shimmer. A failed load stops the shimmer but leaves it shown behind the now-visible image view.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import tv.garrorel.app.databinding.CarouselItemBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.domain.util.showCountLabel
import tv.garrorel.app.domain.util.toShortString
import tv.garrorel.app.presentation.utils.image.ImageSize

class CategoryViewHolder(
    internal val binding: CarouselItemBinding,
    val imageHostAddress: String
) : RecyclerView.ViewHolder(binding.root) {


    fun bind(category: ResourceDomainModel, watchersList: List<WatchersCount>, watchersCountMinValue: Long) {
        binding.apply {

            dummyView.startShimmer()

            // The width is known only once layout has run, so sizing, text and the image request
            // all wait for the next pre-draw pass.
            root.doOnPreDraw {
                showCountLabel(countLinearLayout, category)
                // The first matching watcher entry decides the badge. It is shown only when the
                // count reaches watchersCountMinValue and vcs converts to true; otherwise the
                // badge is hidden and the text is "0".
                txtWatchCount.text = watchersList.firstOrNull { it.itemId == category.id }?.count?.let { wc ->
                    countLinearLayout.visibility =
                        if (wc >= watchersCountMinValue && category.vcs?.toBoolean() == true) View.VISIBLE else View.GONE
                    wc.toShortString()
                } ?: run {
                    countLinearLayout.visibility = View.GONE
                    "0"
                }
                // The image is always requested with the fixed "0-3x1" name at the measured root
                // width.
                val imagePath = imageHostAddress + category.id + "/0-3x1.jpg?width=" + it.width
                // The height comes from ImageSize for the root width plus 150. The same height is
                // then given to both the image and its background so that they line up.
                val cardHeight = ImageSize().heightCalculate(it.width + 150, "0-3x1")

                heroImage.layoutParams.width = it.width
                heroImage.layoutParams.height = cardHeight
                viewBkg.layoutParams.width = it.width
                viewBkg.layoutParams.height = cardHeight

                title.text = category.localizedName
                cvPremiumIc.visibility = View.GONE

                // For example, ["Drama","Comedy"] becomes "Drama . Comedy", and an empty list
                // gives empty text.
                genre.text = category.contentGenre.joinToString(" . ")

                val imageLoader = Coil.imageLoader(heroImage.context)
                val request = ImageRequest.Builder(heroImage.context)
                    .data(imagePath)
                    .target(heroImage)
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {
                            // No-op
                        }

                        override fun onCancel(request: ImageRequest) {
                            // No-op
                        }

                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            // The shimmer is hidden only here, so it disappears only after a
                            // successful load.
                            heroImage.visibility = View.VISIBLE
                            dummyView.stopShimmer()
                            dummyView.visibility = View.GONE
                        }

                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            // On error the shimmer stops but stays visible, while the image view
                            // is shown.
                            heroImage.visibility = View.VISIBLE
                            dummyView.stopShimmer()
                        }
                    })
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }
}
