-- The pre-filled database (asset biletam.db), built with: sqlite3 -bail biletam.db < biletam.sql
-- The CREATE statements are the ones Room 2.6.1 generates for the entities of AppDatabase.
CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `typeId` INTEGER, `name` TEXT, `email` TEXT, `token` TEXT, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `tickets` (`id` INTEGER, `user_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `city_id` INTEGER NOT NULL, `images` TEXT, `group_id` INTEGER NOT NULL, `date` INTEGER, `expiry_date` INTEGER, `any_time` INTEGER, `count` INTEGER, `type_id` INTEGER NOT NULL, `price` REAL NOT NULL, `buy_price` REAL, `bargain` INTEGER, `name` TEXT NOT NULL, `description` TEXT, `contacts` TEXT, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `alt_name` TEXT, `parent_id` INTEGER NOT NULL, PRIMARY KEY(`id`));
CREATE INDEX IF NOT EXISTS `index_category_name` ON `category` (`name`);
CREATE INDEX IF NOT EXISTS `index_category_alt_name` ON `category` (`alt_name`);
CREATE TABLE IF NOT EXISTS `Country` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `currency` TEXT NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER NOT NULL, `country_id` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`country_id`) REFERENCES `Country`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );
CREATE INDEX IF NOT EXISTS `index_city_name` ON `city` (`name`);
CREATE TABLE IF NOT EXISTS `Subscription` (`id` INTEGER, `user_id` INTEGER NOT NULL, `enabled` INTEGER, `city_ids` TEXT, `category_ids` TEXT, `token` TEXT, `expiry_date` INTEGER, PRIMARY KEY(`id`));

-- The guest (UserDao.GUEST_VALUES).
INSERT INTO user (id, typeId, name, email, token) VALUES (0, NULL, NULL, NULL, NULL);

INSERT INTO Country (id, name, currency) VALUES (1, 'Россия', 'руб.');
INSERT INTO Country (id, name, currency) VALUES (2, 'Беларусь', 'BYN');
INSERT INTO Country (id, name, currency) VALUES (3, 'Казахстан', '₸');
INSERT INTO Country (id, name, currency) VALUES (4, 'Турция', '₺');
INSERT INTO Country (id, name, currency) VALUES (5, 'Великобритания', '£');
INSERT INTO Country (id, name, currency) VALUES (6, 'Франция', '€');
INSERT INTO Country (id, name, currency) VALUES (7, 'Австрия', '€');
INSERT INTO Country (id, name, currency) VALUES (8, 'Германия', '€');
INSERT INTO Country (id, name, currency) VALUES (9, 'Италия', '€');
INSERT INTO Country (id, name, currency) VALUES (10, 'Марокко', 'MAD');
INSERT INTO Country (id, name, currency) VALUES (11, 'Испания', '€');
INSERT INTO Country (id, name, currency) VALUES (12, 'Нидерланды', '€');

INSERT INTO city (id, country_id, name) VALUES (1, 1, 'Москва');
INSERT INTO city (id, country_id, name) VALUES (2, 1, 'Санкт-Петербург');
INSERT INTO city (id, country_id, name) VALUES (3, 1, 'Новосибирск');
INSERT INTO city (id, country_id, name) VALUES (4, 1, 'Екатеринбург');
INSERT INTO city (id, country_id, name) VALUES (5, 1, 'Казань');
INSERT INTO city (id, country_id, name) VALUES (6, 1, 'Нижний Новгород');
INSERT INTO city (id, country_id, name) VALUES (7, 1, 'Сочи');
INSERT INTO city (id, country_id, name) VALUES (8, 2, 'Минск');
INSERT INTO city (id, country_id, name) VALUES (9, 2, 'Гомель');
INSERT INTO city (id, country_id, name) VALUES (10, 2, 'Брест');
INSERT INTO city (id, country_id, name) VALUES (11, 3, 'Алматы');
INSERT INTO city (id, country_id, name) VALUES (12, 3, 'Астана');
INSERT INTO city (id, country_id, name) VALUES (13, 3, 'Шымкент');
INSERT INTO city (id, country_id, name) VALUES (14, 4, 'İstanbul');
INSERT INTO city (id, country_id, name) VALUES (15, 4, 'Ankara');
INSERT INTO city (id, country_id, name) VALUES (16, 4, 'Antalya');
INSERT INTO city (id, country_id, name) VALUES (17, 4, 'Bursa');
INSERT INTO city (id, country_id, name) VALUES (18, 4, 'Eskişehir');
INSERT INTO city (id, country_id, name) VALUES (19, 4, 'Bodrum');
INSERT INTO city (id, country_id, name) VALUES (20, 4, 'İzmir');
INSERT INTO city (id, country_id, name) VALUES (21, 4, 'Trabzon');
INSERT INTO city (id, country_id, name) VALUES (22, 4, 'Samandağ');
INSERT INTO city (id, country_id, name) VALUES (23, 4, 'Göksu');
INSERT INTO city (id, country_id, name) VALUES (24, 4, 'Adana');
INSERT INTO city (id, country_id, name) VALUES (25, 4, 'Konya');
INSERT INTO city (id, country_id, name) VALUES (26, 5, 'London');
INSERT INTO city (id, country_id, name) VALUES (27, 5, 'Manchester');
INSERT INTO city (id, country_id, name) VALUES (28, 6, 'Paris');
INSERT INTO city (id, country_id, name) VALUES (29, 6, 'Nice');
INSERT INTO city (id, country_id, name) VALUES (30, 7, 'Vienna');
INSERT INTO city (id, country_id, name) VALUES (31, 7, 'Salzburg');
INSERT INTO city (id, country_id, name) VALUES (32, 8, 'Berlin');
INSERT INTO city (id, country_id, name) VALUES (33, 8, 'Frankfurt');
INSERT INTO city (id, country_id, name) VALUES (34, 8, 'Munich');
INSERT INTO city (id, country_id, name) VALUES (35, 9, 'Rome');
INSERT INTO city (id, country_id, name) VALUES (36, 9, 'Milan');
INSERT INTO city (id, country_id, name) VALUES (37, 10, 'Morocco');
INSERT INTO city (id, country_id, name) VALUES (38, 10, 'Casablanca');
INSERT INTO city (id, country_id, name) VALUES (39, 11, 'Madrid');
INSERT INTO city (id, country_id, name) VALUES (40, 11, 'Malaga');
INSERT INTO city (id, country_id, name) VALUES (41, 11, 'Barcelona');
INSERT INTO city (id, country_id, name) VALUES (42, 12, 'Amsterdam');
INSERT INTO city (id, country_id, name) VALUES (43, 12, 'Rotterdam');

-- Categories: one row a line; root categories have parent_id 0.
-- 0 is every category: a parent stands for all of its children, and the top level's parent is 0
INSERT INTO category (id, name, alt_name, parent_id) VALUES (0, 'Все', NULL, -1);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (1, 'Концерты', NULL, 0);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (2, 'Театр', NULL, 0);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (3, 'Спорт', NULL, 0);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (4, 'Кино', NULL, 0);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (5, 'Выставки', NULL, 0);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (6, 'Другое', NULL, 0);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (7, 'Рок', NULL, 1);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (8, 'Поп', NULL, 1);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (9, 'Классика', NULL, 1);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (10, 'Джаз', NULL, 1);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (11, 'Другое', 'Другие концерты', 1);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (12, 'Драма', NULL, 2);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (13, 'Комедия', NULL, 2);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (14, 'Опера и балет', NULL, 2);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (15, 'Детский театр', NULL, 2);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (16, 'Футбол', NULL, 3);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (17, 'Хоккей', NULL, 3);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (18, 'Баскетбол', NULL, 3);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (19, 'Фитнес', NULL, 3);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (20, 'Тренажёрный зал', NULL, 19);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (21, 'Бассейн', NULL, 19);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (22, 'Йога', NULL, 19);
INSERT INTO category (id, name, alt_name, parent_id) VALUES (23, 'Другое', 'Другой спорт', 3);
