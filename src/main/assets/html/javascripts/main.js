/*
 * Renders the article the app put into the page: "data" is the article JSON (title, source,
 * published_at, content HTML, keywords, the clips' youtube_video_ids), "CONFIG" the reading
 * settings and "hasData" whether there is an article at all. Images go through the app
 * (detail_bridge.loadImage), which answers with a local file path; NDB holds the calls the app
 * makes into the page.
 */
(function (window, document) {
    var bridge = window.JSBridge ? window.JSBridge.get('detail_bridge') : null;
    var config = window.CONFIG || {};
    var article = window.data || {};
    var images = [];

    function call(method, params, callback) {
        if (bridge) {
            bridge.call(method, params, callback);
        }
    }

    function isGif(url) {
        return /\.gif(\?|$)/i.test(url || '');
    }

    function loadTypeOf(url) {
        return isGif(url) ? config.gifLoadType : config.imgLoadType;
    }

    function text(value) {
        var div = document.createElement('div');
        div.textContent = value || '';
        return div.innerHTML;
    }

    function loadImage(img) {
        var url = img.getAttribute('data-src');
        if (!url || img.getAttribute('data-state') === 'loading' || img.getAttribute('data-state') === 'done') {
            return;
        }
        img.setAttribute('data-state', 'loading');
        img.className = '';
        call('loadImage', {url: url}, function (result) {
            if (result && result.path) {
                img.src = result.path;
                img.setAttribute('data-state', 'done');
            } else {
                img.setAttribute('data-state', 'failed');
            }
        });
    }

    function onImageClick(img, pos) {
        var state = img.getAttribute('data-state');
        if (state === 'done') {
            call('showImageGallery', {pos: pos});
            return;
        }
        // A tap on an image that waits for a tap loads it, and lets the app offer auto-loading.
        call('clickThumbImage', {type: isGif(img.getAttribute('data-src')) ? 'gif' : 'jpg', old: 'thumb'}, function () {});
        loadImage(img);
    }

    function prepareImages(container) {
        var list = container.getElementsByTagName('img');
        for (var i = 0; i < list.length; i++) {
            (function (img, pos) {
                var url = img.getAttribute('src');
                img.setAttribute('data-src', url || '');
                img.removeAttribute('src');
                img.onclick = function () {
                    onImageClick(img, pos);
                };
                images.push(img);
                if (loadTypeOf(url) === 'NONE') {
                    img.className = 'tap-to-load';
                } else {
                    loadImage(img);
                }
            })(list[i], i);
        }
    }

    function loadWaiting(gif) {
        for (var i = 0; i < images.length; i++) {
            if (isGif(images[i].getAttribute('data-src')) === gif) {
                loadImage(images[i]);
            }
        }
    }

    /**
     * The article's own pictures, for content that carries none inline: thumbnails when only
     * thumbnails are to load, the originals otherwise.
     */
    function articleImages() {
        var list = article.related_images || article.top_images || [];
        var html = '';
        for (var i = 0; i < list.length; i++) {
            var image = list[i] || {};
            var url = typeof image === 'string' ? image
                    : (config.imgLoadType === 'THUMB' && image.thumb) ? image.thumb : (image.origin || image.thumb || '');
            if (url) {
                html += '<img src="' + text(url).replace(/"/g, '&quot;') + '">';
            }
        }
        return html;
    }

    /** The article's clips, each a play block above the text; a tap plays it in the app's player. */
    function renderClips(body) {
        var ids = article.youtube_video_ids || [];
        for (var i = ids.length - 1; i >= 0; i--) {
            (function (id) {
                var clip = document.createElement('div');
                clip.className = 'clip';
                clip.innerHTML = '&#9654;';
                clip.onclick = function () {
                    call('playYoutube', {id: id});
                };
                body.insertBefore(clip, body.firstChild);
            })(ids[i]);
        }
    }

    /** The article's keywords below its text; a tap searches for one. */
    function renderKeywords(body) {
        var keywords = article.keywords || [];
        var row = document.createElement('div');
        row.className = 'keywords';
        for (var i = 0; i < keywords.length; i++) {
            (function (keyword) {
                var tag = document.createElement('span');
                tag.textContent = keyword;
                tag.onclick = function () {
                    call('searchKeyword', {keyword: keyword});
                };
                row.appendChild(tag);
            })(keywords[i]);
        }
        if (keywords.length > 0) {
            body.appendChild(row);
        }
    }

    function renderEmpty() {
        var body = document.getElementsByTagName('article')[0];
        body.innerHTML = '<div class="empty"><span class="reload">&#8635;</span></div>';
        body.getElementsByClassName('reload')[0].onclick = function () {
            call('reload', {});
        };
    }

    function render() {
        setFont(config.fontSize || 'm');
        if (!window.hasData) {
            renderEmpty();
            call('webviewPageDone', {});
            return;
        }

        var header = document.getElementsByTagName('header')[0];
        var meta = [article.source, article.published_at].filter(function (v) {
            return !!v;
        }).join(' \u00b7 ');
        header.innerHTML = '<h1>' + text(article.title) + '</h1><div class="meta">' + text(meta) + '</div>';

        var body = document.getElementsByTagName('article')[0];
        body.innerHTML = article.content || article.detail || '';
        if (body.getElementsByTagName('img').length === 0) {
            body.innerHTML = articleImages() + body.innerHTML;
        }
        prepareImages(body);
        renderClips(body);
        renderKeywords(body);

        call('webviewPageDone', {});
    }

    function setFont(size) {
        document.body.className = 'font-' + size;
    }

    window.setFont = setFont;

    window.NDB = {
        updateImgLoadType: function () {
            config.imgLoadType = 'ORIGIN';
            loadWaiting(false);
        },
        updateGifLoadType: function () {
            config.gifLoadType = 'ORIGIN';
            loadWaiting(true);
        },
        onAndroidResume: function () {
        },
        onAndroidStop: function () {
        },
        onAndroidGoBack: function () {
        }
    };

    render();
})(window, document);
